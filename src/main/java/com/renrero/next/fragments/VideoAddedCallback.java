package com.renrero.next.fragments;

import android.content.Context;
import android.widget.Toast;

import com.vk.dto.newsfeed.entries.Videos;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.attachments.VideoAttachment;

/**
 * Confirms in a toast that the video was added.
 */
final class VideoAddedCallback extends ApiCallback {
    final PostViewFragment fragment;
    final Videos videos;

    VideoAddedCallback(final PostViewFragment fragment, final Context context, final Videos videos) {
        super(context);
        this.fragment = fragment;
        this.videos = videos;
    }

    @Override
    public final void onSuccess(final Object o) {
        final VideoAttachment videoAttachment = this.videos.getVideoAttachment();
        String title;
        // Without a video attachment, the title in the message is empty.
        if (videoAttachment != null) {
            title = videoAttachment.getVideo().title;
        } else {
            title = "";
        }
        Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.video_added, title), 0).show();
    }
}
