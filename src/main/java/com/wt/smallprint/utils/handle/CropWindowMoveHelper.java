package com.wt.smallprint.utils.handle;

import android.graphics.RectF;

/**
 * Moves the whole crop window without resizing it. Null edges go to the parent, so its scale logic
 * never runs here.
 */
class CropWindowMoveHelper extends CropWindowScaleHelper {
    
    // Constructor / Initialization ////////////////////////////////////////////////////////////////
    
    CropWindowMoveHelper() {
        super(null, null);
    }

    // Package-Private Methods /////////////////////////////////////////////////////////////////////
    
    /**
     * Move the crop window so that its center lies at the given point, keeping it inside the image bounds.
     *
     * @param x           the horizontal coordinate of the new center
     * @param y           the vertical coordinate of the new center
     * @param imageBounds the image bounds to keep the crop window inside of
     */
    @Override
    void updateCropWindow(float x, float y, RectF imageBounds) {
        
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // Shift that puts the centre on the point. For example, left 10 and right 50 give centre
        // 30, so x 40 moves both edges by 10.
        float resultX = x - (left + right) / 2;
        float resultY = y - (top + bottom) / 2;

        Edge.LEFT.offset(resultX);
        Edge.TOP.offset(resultY);
        Edge.RIGHT.offset(resultX);
        Edge.BOTTOM.offset(resultY);

        // Check if the crop window exceed the margin and adjust it if it does.
        
        // Check horizontal moves.

        if (Edge.LEFT.isOutsideMargin(imageBounds)) {
            final float offset = Edge.LEFT.getCoordinate();
            Edge.LEFT.initCoordinate(imageBounds.left);
            // For example, left -5 snapped to bounds.left 0 gives +5, which the right edge also
            // gets.
            float adjustedOffset = Edge.LEFT.getCoordinate() - offset;
            Edge.RIGHT.offset(adjustedOffset);
        }
        else if (Edge.RIGHT.isOutsideMargin(imageBounds)) {
            final float offset = Edge.RIGHT.getCoordinate();
            Edge.RIGHT.initCoordinate(imageBounds.right);
            final float adjustedOffset = Edge.RIGHT.getCoordinate() - offset;
            Edge.LEFT.offset(adjustedOffset);
        }

        // Check vertical moves.
        
        if (Edge.TOP.isOutsideMargin(imageBounds)) {
            final float offset = Edge.TOP.getCoordinate();
            Edge.TOP.initCoordinate(imageBounds.top);
            final float adjustedOffset = Edge.TOP.getCoordinate() - offset;
            Edge.BOTTOM.offset(adjustedOffset);
        }
        else if (Edge.BOTTOM.isOutsideMargin(imageBounds)) {
            final float offset = Edge.BOTTOM.getCoordinate();
            Edge.BOTTOM.initCoordinate(imageBounds.bottom);
            final float adjustedOffset = Edge.BOTTOM.getCoordinate() - offset;
            Edge.TOP.offset(adjustedOffset);
        }
    }
}
