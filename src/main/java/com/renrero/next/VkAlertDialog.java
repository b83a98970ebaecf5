package com.renrero.next;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs: the platform's alert dialog under the names the screens build it by.
 */
public final class VkAlertDialog {
    private VkAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class AlertDialogBuilder extends Builder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
