package com.vk.im.ui.forward;

import android.content.Context;

import com.vk.im.engine.models.dialogs.DialogExt;

/**
 * Opens the app's dialog screens.
 */
public interface DialogNavigation {
    /**
     * Opens a message by its local id.
     */
    void openMsg(Context context, int msgLocalId);

    /**
     * When the screen is its task's root, opens the dialog list in its place; true if it did.
     */
    boolean redirectIfTaskRoot(Context context);

    void openDialogExtWithRef(Context context, DialogExt dialogExt, String ref);
}
