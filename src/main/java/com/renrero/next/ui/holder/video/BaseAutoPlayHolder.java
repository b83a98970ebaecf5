package com.renrero.next.ui.holder.video;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.ContextUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.dialog.LiveVideoDialog;
import com.renrero.next.dialog.VideoDialogHost;
import com.renrero.next.dialog.VideoFullscreenDialog;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.media.VideoPlaybackController;

/**
 * Base of the feed's video rows that play by themselves: the video's preview and title; a tap opens the video's
 * dialog as VideoAttachmentHolder does.
 */
public abstract class BaseAutoPlayHolder extends BaseVideoAttachmentHolder implements View.OnClickListener {

    private final VKImageView preview;
    private final TextView title;

    protected BaseAutoPlayHolder(@LayoutRes int layoutId, ViewGroup parent) {
        super(layoutId, parent);
        preview = itemView.findViewById(R.id.video_preview);
        title = itemView.findViewById(R.id.attach_title);
        itemView.setOnClickListener(ViewExtKt.wrapClickListener(this));
    }

    @Override
    public void onClick(View view) {
        if (getAttachment() instanceof VideoAttachment) {
            openDialog(ContextUtils.findActivity(view.getContext()), (VideoAttachment) getAttachment(), this);
        }
    }

    /**
     * Plays the attachment's video in a dialog over the activity, as VideoAttachmentHolder does: LiveVideoDialog for a
     * broadcast (live, upcoming or finished), VideoFullscreenDialog otherwise; nothing while another video plays.
     */
    public static void openDialog(Activity activity, VideoAttachment attachment, VideoDialogHost host) {
        if (activity == null || activity.isFinishing() || MediaPlayback.isActive()) {
            return;
        }
        VideoFile video = attachment.getVideo();
        MediaPlayback.getInstance(activity).attach(attachment.getPlayer());
        if (video.isLiveFinished() || video.isLive() || video.isLiveUpcoming()) {
            new LiveVideoDialog(activity, attachment.getAccessKey(), null, attachment, host).show();
        } else {
            new VideoFullscreenDialog(activity, attachment, null, host, true).show();
        }
    }

    /**
     * The view types of the rows these holders show: a single video (58) and a video snippet (71).
     */
    public static boolean isAutoPlayType(int viewType) {
        return viewType == 58 || viewType == 71;
    }

    @Override
    public void bind(NewsEntry item) {
        if (!(getAttachment() instanceof VideoAttachment)) {
            return;
        }
        VideoAttachment video = (VideoAttachment) getAttachment();
        preview.load(video.getImageUrl());
        title.setText(video.getVideo().title);
    }

    @NonNull
    @Override
    protected View getPlayerView() {
        return preview;
    }

    @Override
    public void onAnimationEnd2() {
        // The dialog closed: its playback session is released, as VideoAttachmentHolder does.
        MediaPlayback playback = MediaPlayback.getInstance(itemView.getContext());
        VideoPlaybackController session = playback.getCurrentSession();
        if (session != null) {
            playback.release(session, null);
        }
    }

    @Override
    public void setControlsLocked(boolean locked) {
    }
}
