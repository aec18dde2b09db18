/*
 * Writes an error log line; a null message is logged as the text null.
 */
package com.wt.weiutils;

import android.util.Log;

public class HHLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
