/*
 * Shows short toasts, one of which can be taken down early after a set delay.
 */
package com.wt.smallprint.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastManager {

    /** A short toast taken down after the given milliseconds. */
    public static void showTextDuration(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        // The cancel runs on the main looper after duration milliseconds, so it can only shorten
        // the toast, not keep it past LENGTH_SHORT.
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, duration);
    }

    public static void showShortText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
