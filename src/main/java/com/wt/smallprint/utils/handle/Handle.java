/*
 * Maps a touch point to the part of the crop window it grabs and passes drags on to that part's
 * helper. pressed reads the four shared Edge coordinates and tests corners first, then sides, then
 * the inside. Each resizing handle's helper is built with the vertical and horizontal edge it
 * moves, with null for the axis a side leaves alone. CENTER uses a CropWindowMoveHelper.
 */
package com.wt.smallprint.utils.handle;

import android.graphics.RectF;

/**
 * The parts of the crop window a finger can hold: a corner or a side resizes it, the inside moves
 * it.
 */
public enum Handle {
    TOP_LEFT(new CropWindowScaleHelper(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new CropWindowScaleHelper(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new CropWindowScaleHelper(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new CropWindowScaleHelper(null, Edge.LEFT)),
    TOP(new CropWindowScaleHelper(Edge.TOP, null)),
    RIGHT(new CropWindowScaleHelper(null, Edge.RIGHT)),
    BOTTOM(new CropWindowScaleHelper(Edge.BOTTOM, null)),
    CENTER(new CropWindowMoveHelper());

    private final CropWindowScaleHelper mHelper;

    Handle(CropWindowScaleHelper helper) {
        mHelper = helper;
    }

    public void updateCropWindow(float x, float y, RectF imageBounds) {
        mHelper.updateCropWindow(x, y, imageBounds);
    }

    /** The handle within radius of the point, CENTER inside the window, or null outside it. */
    public static Handle pressed(float x, float y, float radius) {
        float left = Edge.LEFT.getCoordinate(), top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate(), bottom = Edge.BOTTOM.getCoordinate();
        boolean nearLeft = Math.abs(x - left) <= radius, nearRight = Math.abs(x - right) <= radius;
        boolean nearTop = Math.abs(y - top) <= radius, nearBottom = Math.abs(y - bottom) <= radius;
        // alongX and alongY mean the point lies within the window's span on that axis, widened by
        // radius at both ends.
        boolean alongX = x > left - radius && x < right + radius, alongY = y > top - radius && y < bottom + radius;
        // Corners come first, so a point near two edges grabs the corner: with left 100, top 50
        // and radius 20, the point (110, 60) is near both and gives TOP_LEFT.
        if (nearTop && nearLeft) return TOP_LEFT;
        if (nearTop && nearRight) return TOP_RIGHT;
        if (nearBottom && nearLeft) return BOTTOM_LEFT;
        if (nearBottom && nearRight) return BOTTOM_RIGHT;
        if (nearLeft && alongY) return LEFT;
        if (nearRight && alongY) return RIGHT;
        if (nearTop && alongX) return TOP;
        if (nearBottom && alongX) return BOTTOM;
        // A point inside the window but more than radius from every edge moves the window, and any
        // other point is a miss.
        return x > left && x < right && y > top && y < bottom ? CENTER : null;
    }
}
