/*
 * Shows a dialog built in code with a spinner and a message. A static map keeps at most one dialog
 * per context, so dismiss(context) can find it. show always dismisses that context's previous
 * dialog first.
 */
package com.wt.weiutils.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * A spinner with a message, one at a time for each context.
 */
public class LoadingDialog {

    private static final WeakHashMap<Context, Dialog> dialogs = new WeakHashMap<>();

    public static void show(Context context, String msg, boolean isTouchOut, boolean isCancel) {
        dismiss(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // isTouchOut lets a tap outside close the dialog and isCancel lets back close it. A dialog
        // closed that way stays in the map until the next show or dismiss.
        dialog.setCanceledOnTouchOutside(isTouchOut);
        dialog.setCancelable(isCancel);
        dialog.show();
        dialogs.put(context, dialog);
    }

    public static void dismiss(Context context) {
        Dialog dialog = dialogs.remove(context);
        // A dialog the user already closed is only dropped from the map.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
