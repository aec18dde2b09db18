package com.wt.smallprint.event;

import android.view.View;

/**
 * Plain click callback for list items; position identifies the clicked item.
 */
public interface OnItemClickListener {

    /**
     * @param view item view
     * @param position The position of item
     */
    void onItemClick(View view, int position);


}
