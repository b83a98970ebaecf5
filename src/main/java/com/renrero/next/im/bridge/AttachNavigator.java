package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.ui.forward.DocOpener;
import com.renrero.next.im.ImNavigator;

/**
 * Each method builds a new ImNavigator bound to the given context, so nothing is held between
 * calls.
 */
public final class AttachNavigator implements DocOpener {
    public static final AttachNavigator INSTANCE = new AttachNavigator();

    private AttachNavigator() {
    }

    @Override
    public void openAttach(final Context context, final Attach attach) {
        // Passes no container. openMessageAttach is the variant that supplies the message's
        // container.
        new ImNavigator(context).openAttach(null, attach);
    }

    @Override
    public void openAttachDoc(final Context context, final AttachDoc attachDoc) {
        // Opens the document by its URL and title, not by id, unlike openDoc.
        new ImNavigator(context).openDocUrl(attachDoc.getUrl(), attachDoc.getTitle());
    }

    @Override
    public void openDoc(final Context context, final int id, final String str, final boolean flag) {
        new ImNavigator(context).openDoc(id, str, flag);
    }

    @Override
    public void openFile(final Context context, final String str) {
        new ImNavigator(context).openFile(str);
    }

    @Override
    public void openGif(final Context context, final String str) {
        new ImNavigator(context).openGif(str);
    }

    @Override
    public void openLink(final Context context, final String str) {
        new ImNavigator(context).openLink(str);
    }

    @Override
    public void openMessageAttach(final Context context, final MessageAttaches container, final Attach attach) {
        new ImNavigator(context).openAttach(container, attach);
    }

    @Override
    public void openPhoto(final Context context, final String str) {
        new ImNavigator(context).openPhoto(str);
    }
}
