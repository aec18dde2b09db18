/*
 * Shows a short error toast centred on the screen, through CustomToast.
 */
package com.wt.weiutils.utils;

import android.content.Context;
import android.view.Gravity;

public class ToastUtils {

    public static void showErrorToast(Context context, String msg) {
        CustomToast.showToast(context, Gravity.CENTER, 0, msg);
    }
}
