package com.wt.weiutils.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class StatusBarUtils {

    /** The height of the navigation bar: the whole display less the part the app is given. */
    public static int getVirtualBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        return real.heightPixels - usable.heightPixels;
    }
}
