package com.renrero.next.im;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vk.common.links.LinkHandler;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.MessageAttaches;

import java.io.File;

/**
 * Opens what a message carries (its documents, links, photos, gifs and files) in the viewer the
 * device has for it; the app's own addresses (a post's ...) in its screens.
 */
public final class ImNavigator {
    private final Context context;

    public ImNavigator(Context context) {
        this.context = context;
    }

    /**
     * A document opens by its title and address; any other attach with an address opens it.
     */
    public void openAttach(@Nullable MessageAttaches container, Attach attach) {
        if (attach instanceof AttachDoc) {
            openDocUrl(attach.getUrl(), ((AttachDoc) attach).getTitle());
        } else if (!TextUtils.isEmpty(attach.getUrl())) {
            openLink(attach.getUrl());
        }
    }

    public void openDocUrl(String url, String title) {
        final String ext = MimeTypeMap.getFileExtensionFromUrl(title);
        view(Uri.parse(url), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
    }

    /**
     * A document by its id and address: the address is what a viewer opens.
     */
    public void openDoc(int id, String url, boolean fromMsg) {
        openLink(url);
    }

    public void openFile(String path) {
        final File file = new File(path);
        final String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        view(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
    }

    public void openGif(String url) {
        view(Uri.parse(url), "image/gif");
    }

    public void openLink(String url) {
        try {
            LinkHandler.open(context, url);
        } catch (ActivityNotFoundException ignored) {
            // nothing on the device opens it
        }
    }

    public void openPhoto(String url) {
        view(Uri.parse(url), "image/*");
    }

    private void view(Uri uri, @Nullable String type) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type == null) intent.setData(uri); else intent.setDataAndType(uri, type);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // nothing on the device opens it
        }
    }
}
