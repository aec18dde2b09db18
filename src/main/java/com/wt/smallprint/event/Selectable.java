/*
 * Defines selection bookkeeping over photos: count, membership test, toggling, clearing and
 * listing.
 */
package com.wt.smallprint.event;

import com.wt.smallprint.info.Photo;

import java.util.List;

public interface Selectable {

    int getSelectedItemCount();

    boolean isSelected(Photo photo);

    void clearSelection();

    void toggleSelection(Photo photo);

    List<Photo> getSelectedPhotos();
}
