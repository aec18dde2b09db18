package com.wt.smallprint.event;

import com.wt.smallprint.info.Photo;

/**
 * Callback for checking or unchecking a photo, along with the selected count that the caller
 * reports.
 */
public interface OnItemCheckListener {

    /**
     * @param position
     *            The position of item
     * @param photo
     *            The photo
     * @param isCheck
     *            If whether to select the Item
     * @param selectedItemCount
     *            Selected item count
     * @return If the selected items
     */
    boolean OnItemCheck(int position, Photo photo, boolean isCheck, int selectedItemCount);

}
