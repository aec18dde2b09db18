/*
 * Forwards showing and dismissing the loading dialog to LoadingDialog, with the same arguments.
 */
package com.wt.smallprint.base;

import android.content.Context;

import com.wt.weiutils.weight.LoadingDialog;

public class BaseLoadingDialog {

    public static void show(Context context, String msg, boolean isTouchOut, boolean isCancel) {
        LoadingDialog.show(context, msg, isTouchOut, isCancel);
    }

    public static void dismiss(Context context) {
        LoadingDialog.dismiss(context);
    }
}
