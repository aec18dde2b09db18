package com.bagua.forum.ui.listener;

/**
 * Stand-in for the forum library's row listener (not served): a tap or a long press on a row.
 */
public interface ItemClickListener {

    void onItemClick(int position);

    void onLongClick(int position);
}
