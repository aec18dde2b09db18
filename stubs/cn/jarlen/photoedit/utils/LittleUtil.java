package cn.jarlen.photoedit.utils;

import android.content.Context;

/**
 * Stand-in for the photo-edit library's screen helper (not served).
 */
public class LittleUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
