package com.vk.im.engine.internal.match;

import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachVideo;

/**
 * Merges local attaches with their network versions
 */
public final class AttachMerger {

    /**
     * Network versions are the base; only local fields are carried over, so everything else
     * follows the server.
     */
    public static final AttachMerger INSTANCE = new AttachMerger();

    private AttachMerger() {
    }

    /**
     * Merge local {@link AttachAudioMsg} with network version
     *
     * @param from local version of attach
     * @param to net version of attach
     */
    public static AttachAudioMsg merge(final AttachAudioMsg from, final AttachAudioMsg to) {
        final AttachAudioMsg attach = to.copy();
        // Local id and local file uri are kept so the local file stays linked after the network
        // version arrives.
        attach.setLocalId(from.getLocalId());
        attach.setLocalFile(from.getLocalFile());
        return attach;
    }

    /**
     * Merge local {@link AttachDoc} with network version
     *
     * @param from local version of attach
     * @param to net version of attach
     */
    public static AttachDoc merge(final AttachDoc from, final AttachDoc to) {
        // Besides the local id and file uri, the local preview is kept where the network version
        // has none.
        final AttachDoc attach = to.copy();
        attach.setLocalId(from.getLocalId());
        attach.setLocalFileUri(from.getLocalFileUri());
        if (!attach.isPreviewable()) {
            attach.setPreviewUrl(from.getPreviewUrl());
        }
        return attach;
    }

    /**
     * Merge local {@link AttachGraffiti} with network version
     *
     * @param from local version of attach
     * @param to net version of attach
     */
    public static AttachGraffiti merge(final AttachGraffiti from, final AttachGraffiti to) {
        final AttachGraffiti attach = to.copy();
        attach.setLocalId(from.getLocalId());
        attach.setLocalImageList(from.getLocalImageList());
        return attach;
    }

    /**
     * Merge local {@link AttachImage} with network version
     *
     * @param from local version of attach
     * @param to net version of attach
     */
    public static AttachImage merge(final AttachImage from, final AttachImage to) {
        final AttachImage attach = to.copy();
        attach.setLocalId(from.getLocalId());
        attach.setLocalImageList(from.getLocalImageList());
        return attach;
    }

    /**
     * Copies the story and fills it from the link attach and the given access key
     */
    public static AttachStory mergeStory(final AttachStory from, final AttachLink to, String accessKey) {
        // Here the local story is the base, with its images, title text and link taken from the
        // link attach (its description and url) and the access key from the caller.
        final AttachStory attach = from.copy();
        attach.setRemoteImages(new ImageList(to.getImages()));
        attach.setAccessKey(accessKey);
        attach.setTitleText(to.getDescription());
        attach.setLink(to.getUrl());
        return attach;
    }

    /**
     * Merge local {@link AttachVideo} with network version
     *
     * @param from local version of attach
     * @param to net version of attach
     */
    public static AttachVideo merge(final AttachVideo from, final AttachVideo to) {
        // Video additionally keeps the local preview over the network one.
        final AttachVideo attach = to.copy();
        attach.setLocalId(from.getLocalId());
        attach.setLocalFile(from.getLocalFile());
        attach.setLocalImageList(from.getLocalImageList());
        return attach;
    }
}
