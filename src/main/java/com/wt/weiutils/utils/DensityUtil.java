package com.wt.weiutils.utils;

import android.content.Context;

public class DensityUtil {

    /** dp to px, rounded to the nearest pixel when the caller truncates. */
    public static float dp2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
