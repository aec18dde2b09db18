package com.wt.smallprint.utils.handle;

import android.graphics.RectF;

/**
 * Resizes the crop window by moving at most one horizontal and one vertical edge toward a point.
 */
class CropWindowScaleHelper {
    // Private Member Variables ////////////////////////////////////////////////////////////////////

    /**
     * The horizontal edge to be scaled.
     * This value can be NULL which means no horizontal edge moves.
     */
    private Edge mHorizontalEdge;

    /**
     * The vertical edge to be scaled.
     * This value can be NULL which means no vertical edge moves.
     */
    private Edge mVerticalEdge;

    // Constructor / Initialization ////////////////////////////////////////////////////////////////

    /**
     * Scale operation on the crop window. Passing null for one of the edges means
     * that edge doesn't move.
     *
     * @param horizontalEdge the horizontal edge to be scaled
     * @param verticalEdge   the vertical edge to be scaled
     */
    CropWindowScaleHelper(Edge horizontalEdge, Edge verticalEdge) {
        mHorizontalEdge = horizontalEdge;
        mVerticalEdge = verticalEdge;
    }

    // Package-Private Methods /////////////////////////////////////////////////////////////////////

    /**
     * Scale the crop window by the given point (in pixels).
     * The operation depends on the initialization of this operator.
     *
     * @param x           the horizontal coordinate of the point
     * @param y           the vertical coordinate of the point
     * @param imageBounds the image bounds to not scale outside of
     */
    void updateCropWindow(float x, float y, RectF imageBounds) {
        // The horizontal edge is updated first, then the vertical one; a null edge is skipped, so
        // with both null the call does nothing.
        if (mHorizontalEdge != null) {
            mHorizontalEdge.updateCoordinate(x, y, imageBounds);
        }

        if (mVerticalEdge != null) {
            mVerticalEdge.updateCoordinate(x, y, imageBounds);
        }
    }
}
