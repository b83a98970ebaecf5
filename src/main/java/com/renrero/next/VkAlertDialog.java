package com.renrero.next;

import android.app.AlertDialog;
import android.content.Context;

/** The app's alert dialogs. */
public final class VkAlertDialog {
    private VkAlertDialog() {
    }

    public static class AlertDialogBuilder extends AlertDialog.Builder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
