/*
 * Sends IM share requests into the app's Sharing flow, building and showing one share sheet per
 * call. Text shares carry only actions, with setInternalEnabled(false) passed to the builder.
 * Video and poll shares attach the content and pass matching actions. A video attach is first
 * converted into a VideoFile, which feeds both the attachment info and Actions.forVideo.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.dto.common.VideoFile;
import com.vk.dto.polls.Poll;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.ui.bridges.SharingBridge;
import com.vk.sharing.Sharing;
import com.vk.sharing.action.Actions;
import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.attachment.AttachmentInfos;
import com.renrero.next.SendActivity;
import com.renrero.next.im.AttachToAttachmentConverter;

public final class ShareBridge implements SharingBridge {
    public static final ShareBridge INSTANCE = new ShareBridge();

    private ShareBridge() {
    }

    @Override
    public final Class<SendActivity> getSendActivityClass() {
        return SendActivity.class;
    }

    @Override
    public final void shareText(Context context, String text) {
        Sharing.from(context).withActions(new ActionsInfo.Builder().setText(text).setInternalEnabled(false).build()).share();
    }

    @Override
    public final void shareVideo(Context context, AttachVideo attachVideo) {
        // The single converted VideoFile is reused for both AttachmentInfos.fromVideo and
        // Actions.forVideo, so both describe the same video.
        VideoFile videoFile = AttachToAttachmentConverter.toVideoFile(attachVideo);
        Sharing.from(context).withAttachment(AttachmentInfos.fromVideo(videoFile)).withActions(Actions.forVideo(videoFile)).share();
    }

    @Override
    public final void sharePoll(Context context, Poll poll) {
        Sharing.from(context).withAttachment(AttachmentInfos.fromPoll(poll)).withActions(Actions.forPoll()).share();
    }
}
