/*
 * Gives every list item the same fixed offsets on all four sides, whatever its position.
 */
package com.wt.smallprint.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same space around every row of a list. */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, right, top, bottom;

    public LinearSpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Neighbouring offsets add up: bottom 8 on one row and top 8 on the next leave 16 between
        // them, and the first and last rows keep their outer offsets.
        outRect.set(left, top, right, bottom);
    }
}
