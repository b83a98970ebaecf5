package com.vk.im.ui.forward;

import android.content.Context;
import android.os.Bundle;

import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.navigation.NavigationSource;

import java.util.Collection;
import java.util.List;

import kotlin.collections.EmptyList;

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

    /**
     * Opens the dialog at the message with the server id given (none when it is not positive).
     */
    void openDialogExt(Context context, DialogExt dialogExt, int msgId, String ref);

    void openDialogExtWithMembers(Context context, DialogExt dialogExt, String ref, List<Integer> members);

    void openDialogWithRef(Context context, int dialogId, String ref);

    void openDialogWithMembers(Context context, int dialogId, String ref, List<Integer> members);

    void openChatInvite(Context context, int dialogId);

    void openChatMembers(Context context, int dialogId);

    void openChatSettings(Context context, int dialogId);

    void openPinnedMessages(Context context, int dialogId);

    /**
     * Opens the dialog's attachments history.
     */
    void openAttaches(Context context, int dialogId);

    /**
     * The arguments the dialog picker carries to the dialog chosen: the messages to forward.
     */
    Bundle makeForwardBundle(Collection<? extends Msg> msgs);

    /**
     * Opens the dialog picker over the source's current screen; the choice comes back with the
     * arguments given.
     */
    void openPicker(NavigationSource source, Bundle args);

    final class Companion {

        private Companion() {
        }

        /**
         * The request code the picker answers with, the one the composer forwards on.
         */
        public static int defaultOptions() {
            return ForwardRouter.Companion.getRequestCode();
        }
    }

    /**
     * What the implementations hand their short forms to.
     */
    final class DefaultImpls {

        private DefaultImpls() {
        }

        /**
         * Opens the dialog at its latest messages.
         */
        public static void openDialogExtWithRef(DialogNavigation navigation, Context context, DialogExt dialogExt, String ref) {
            navigation.openDialogExt(context, dialogExt, -1, ref);
        }

        /**
         * Opens the dialog with no members to add.
         */
        public static Bundle makeForwardBundle(Collection<? extends Msg> msgs) {
            return ForwardRouter.DefaultImpls.toBundle(msgs);
        }

        public static void openDialogWithRef(DialogNavigation navigation, Context context, int dialogId, String ref) {
            navigation.openDialogWithMembers(context, dialogId, ref, (List) EmptyList.INSTANCE);
        }
    }
}
