package com.wt.smallprint.help;

import android.content.Context;

public class DisplayUtil {

    /** Pixels to scaled pixels at the screen's font scale, rounded to the nearest. */
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
