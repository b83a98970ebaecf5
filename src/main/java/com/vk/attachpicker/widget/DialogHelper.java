package com.vk.attachpicker.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The editor's plain progress dialog, and a dismiss that tolerates a missing or closed one.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static Dialog createProgressDialog(Context context, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
