/*
 * Implements the IM UI's DocOpener by turning each open request into a call on a fresh ImNavigator
 * built from the given context. The class keeps no state, and INSTANCE is its only object because
 * the constructor is private.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.ui.forward.DocOpener;
import com.renrero.next.im.ImNavigator;

public final class AttachNavigator implements DocOpener {
    /**
     * Shared, stateless singleton handed out by ImUiProvider.docOpener.
     */
    public static final AttachNavigator INSTANCE = new AttachNavigator();

    private AttachNavigator() {
    }

    @Override
    public void openAttach(final Context context, final Attach attach) {
        // A null container tells ImNavigator the attachment stands alone, while openMessageAttach
        // below passes the message's attaches instead.
        new ImNavigator(context).openAttach(null, attach);
    }

    @Override
    public void openAttachDoc(final Context context, final AttachDoc attachDoc) {
        // Documents from an attachment open by their URL and title, whereas openDoc identifies a
        // document by its numeric id.
        new ImNavigator(context).openDocUrl(attachDoc.getUrl(), attachDoc.getTitle());
    }

    @Override
    public void openDoc(final Context context, final int id, final String title, final boolean fromMsg) {
        new ImNavigator(context).openDoc(id, title, fromMsg);
    }

    @Override
    public void openFile(final Context context, final String path) {
        new ImNavigator(context).openFile(path);
    }

    @Override
    public void openGif(final Context context, final String url) {
        new ImNavigator(context).openGif(url);
    }

    @Override
    public void openLink(final Context context, final String url) {
        new ImNavigator(context).openLink(url);
    }

    @Override
    public void openMessageAttach(final Context context, final MessageAttaches container, final Attach attach) {
        new ImNavigator(context).openAttach(container, attach);
    }

    @Override
    public void openPhoto(final Context context, final String url) {
        new ImNavigator(context).openPhoto(url);
    }
}
