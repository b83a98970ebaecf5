package com.vk.im.ui.forward;

import android.content.Context;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.MessageAttaches;

/**
 * Opens what is attached to messages in the app's screens.
 */
public interface DocOpener {
    void openAttach(Context context, Attach attach);

    void openAttachDoc(Context context, AttachDoc attachDoc);

    /**
     * An attach of a message (or of a message it forwards).
     */
    void openMessageAttach(Context context, MessageAttaches container, Attach attach);

    void openDoc(Context context, int id, String title, boolean fromMsg);

    void openFile(Context context, String path);

    void openGif(Context context, String url);

    void openLink(Context context, String url);

    void openPhoto(Context context, String url);
}
