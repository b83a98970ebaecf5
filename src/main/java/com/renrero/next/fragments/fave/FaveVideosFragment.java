/*
 * Feeds the shared video list screen with the user's favourite videos from VideoApi, using an
 * owner id of 0 and the ref string "fave".
 */
package com.renrero.next.fragments.fave;

import android.support.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.video.VideoListFragment;

public final class FaveVideosFragment extends VideoListFragment {
    @Override
    @NonNull
    protected final ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        return VideoApi.getFaveVideos(offset, count);
    }

    @Override
    protected final int getOwnerId() {
        return 0;
    }

    @Override
    protected final String getRef() {
        return "fave";
    }
}
