package com.renrero.next.ui.holder.video;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.attachments.VideoAttachment;

/**
 * Base of the feed's video rows that play by themselves: the video's preview and title.
 */
public abstract class BaseAutoPlayHolder extends BaseVideoAttachmentHolder {

    private final VKImageView preview;
    private final TextView title;

    protected BaseAutoPlayHolder(@LayoutRes int layoutId, ViewGroup parent) {
        super(layoutId, parent);
        preview = itemView.findViewById(R.id.video_preview);
        title = itemView.findViewById(R.id.attach_title);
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
    }

    @Override
    public void setControlsLocked(boolean locked) {
    }
}
