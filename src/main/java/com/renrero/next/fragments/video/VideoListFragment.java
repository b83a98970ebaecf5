package com.renrero.next.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A list of videos, loaded a page at a time by the request a subclass makes. The "uid" argument names the owner;
 * with "select" set, a tapped video is handed back to the screen that asked for one (as the "video" extra).
 */
public abstract class VideoListFragment extends GridListFragment<VideoFile> {

    /** Set while a search reloads its first page; cleared when that page came (onRefreshFinished). */
    protected boolean refreshing;
    /** The videos the list shows. */
    protected final List<VideoFile> displayedItems = items;

    public VideoListFragment() {
        super(50);
    }

    /** Loads the list again for the search's current query and filters. */
    public void refreshSearch() {
        refresh();
    }

    /** A reload started by refreshSearch came. */
    public void onRefreshFinished() {
    }

    /** A loaded page left the list empty. */
    protected void showEmptyState() {
    }

    @Override
    public void onDataLoaded(List<VideoFile> page, boolean hasMore) {
        boolean requested = loading;
        super.onDataLoaded(page, hasMore);
        if (requested && items.isEmpty())
            showEmptyState();
        if (refreshing) {
            refreshing = false;
            onRefreshFinished();
        }
    }

    /** The kind of list, for the statistics. */
    protected int getListType() {
        return 0;
    }

    /** The section the list is opened in, for the statistics. */
    protected String getSectionName() {
        return null;
    }

    @NonNull
    protected abstract ApiRequest<VKList<VideoFile>> createRequest(int offset, int count);

    protected int getOwnerId() {
        return getArguments().getInt("uid");
    }

    /** Where the videos are opened from, for the statistics. */
    protected String getRef() {
        return null;
    }

    @Override
    protected void loadPage(int offset, int count) {
        currentRequest = createRequest(offset, count).setCallback(new FragmentApiCallback<>(this)).exec();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded)
            loadData();
    }

    /** Puts a video at the top of the list. */
    protected final void insertVideo(VideoFile video) {
        items.add(0, video);
        updateList();
    }

    protected final void deleteVideo(VideoFile video) {
        items.remove(video);
        updateList();
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected GridAdapter<?> createAdapter() {
        return new VideosAdapter();
    }

    final void onVideoClick(VideoFile video) {
        if (getArguments() != null && getArguments().getBoolean("select")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("video", video));
            finish();
        }
    }

    private final class VideosAdapter extends GridAdapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(parent);
        }
    }

    private final class VideoHolder extends BaseViewHolder<VideoFile> implements UsableRecyclerView.c {
        VideoHolder(ViewGroup parent) {
            super(R.layout.video_list_item, parent);
        }

        @Override
        public void bind(VideoFile video) {
            this.<VKImageView>findView(R.id.video_thumb).load(video.thumbUrl);
            this.<TextView>findView(R.id.video_title).setText(video.title);
            this.<TextView>findView(R.id.video_owner).setText(video.ownerName);
        }

        @Override
        public void q_() {
            onVideoClick(item);
        }
    }
}
