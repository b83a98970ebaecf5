package com.renrero.next.fragments.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.data.VKList;

/**
 * Videos fetched through getAlbumVideos with a fixed album_id argument.
 */
public final class AlbumVideosFragment extends VideoListFragment {

    /**
     * Creates a new instance for the specified user
     */
    public static AlbumVideosFragment newInstance(int uid, boolean select) {
        Bundle args = new Bundle();
        args.putInt("album_id", -1001);
        args.putInt("uid", uid);
        args.putBoolean("select", select);
        AlbumVideosFragment fragment = new AlbumVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    protected final ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        // This uses the base class getOwnerId(), the "uid" argument, not the override below that returns 0.
        return VideoApi.getAlbumVideos(super.getOwnerId(), offset, count);
    }

    /**
     * This only disables refresh; nothing is reloaded here.
     */
    public final void refresh() {
        setRefreshEnabled(false);
    }

    @Override
    protected final int getOwnerId() {
        return 0;
    }
}
