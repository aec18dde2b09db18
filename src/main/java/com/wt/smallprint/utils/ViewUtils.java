package com.wt.smallprint.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ViewUtils {

    /** A length in pixels as millimetres on this display. */
    public static float PX2MM(int px, DisplayMetrics metrics) {
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics);
    }
}
