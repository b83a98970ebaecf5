package com.renrero.next.fragments.video;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.data.VKList;

/**
 * An owner's videos, as its profile opens them: the "uid" argument names the owner (a community's is negative) and
 * "title" heads the list. The headset manager holds back its notification while this screen shows.
 */
public class VideosFragment extends VideoListFragment {

    @Override
    @NonNull
    protected ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        return VideoApi.getUserVideos(getOwnerId(), offset, count);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(getArguments().getCharSequence("title"));
    }
}
