package com.renrero.next.fragments.video;

import com.vk.dto.common.VideoFile;

/**
 * A list of one owner's own videos, which changes as videos are added to it or removed from it.
 */
public abstract class BaseVideoListFragment extends VideoListFragment {

    abstract void addVideo(VideoFile video);

    abstract void removeVideo(VideoFile video);
}
