package com.vk.im.ui.utils;

import android.support.v7.app.AlertDialog;

/**
 * The look of the IM screens' shown dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * An options list shows its items without lines between them.
     */
    public static void setup(AlertDialog dialog) {
        if (dialog.getListView() != null) {
            dialog.getListView().setDivider(null);
        }
    }
}
