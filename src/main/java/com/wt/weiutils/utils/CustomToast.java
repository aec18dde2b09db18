/*
 * Shows a short toast at the given gravity, moved vertically by yOffset pixels and not moved
 * horizontally.
 */
package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, int gravity, int yOffset, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
