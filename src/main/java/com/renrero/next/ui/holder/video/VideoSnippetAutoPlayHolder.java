package com.renrero.next.ui.holder.video;

import android.view.ViewGroup;

import com.renrero.next.R;

/**
 * The video of a video snippet (an advertised video with its link), played by itself in the feed.
 */
public final class VideoSnippetAutoPlayHolder extends BaseAutoPlayHolder {

    public VideoSnippetAutoPlayHolder(ViewGroup parent) {
        super(R.layout.attach_video_single, parent);
    }
}
