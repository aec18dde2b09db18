package com.wt.smallprint.utils.handle;

import android.graphics.RectF;

/**
 * The four edges of the crop window, each holding its coordinate (x for LEFT and RIGHT, y for TOP
 * and BOTTOM). There is one crop window at a time.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** The smallest side of the crop window, in pixels. */
    public static final float MIN_CROP_LENGTH_PX = 40;

    private float mCoordinate;

    public void initCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }

    public void offset(float distance) {
        mCoordinate += distance;
    }

    public float getCoordinate() {
        return mCoordinate;
    }

    /**
     * Moves this edge to the point, keeping it inside the image and at least MIN_CROP_LENGTH_PX
     * from the opposite edge.
     */
    public void updateCoordinate(float x, float y, RectF imageBounds) {
        switch (this) {
            case LEFT:
                mCoordinate = Math.max(imageBounds.left, Math.min(x, RIGHT.mCoordinate - MIN_CROP_LENGTH_PX));
                break;
            case TOP:
                mCoordinate = Math.max(imageBounds.top, Math.min(y, BOTTOM.mCoordinate - MIN_CROP_LENGTH_PX));
                break;
            case RIGHT:
                mCoordinate = Math.min(imageBounds.right, Math.max(x, LEFT.mCoordinate + MIN_CROP_LENGTH_PX));
                break;
            default:
                mCoordinate = Math.min(imageBounds.bottom, Math.max(y, TOP.mCoordinate + MIN_CROP_LENGTH_PX));
        }
    }

    /** Whether this edge lies outside the rectangle, on its own side. */
    public boolean isOutsideMargin(RectF rect) {
        switch (this) {
            case LEFT:
                return mCoordinate < rect.left;
            case TOP:
                return mCoordinate < rect.top;
            case RIGHT:
                return mCoordinate > rect.right;
            default:
                return mCoordinate > rect.bottom;
        }
    }
}
