package com.renrero.next.fragments.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.vk.imageloader.view.VKImageView;
import com.vk.media.player.video.VideoResizer;
import com.renrero.next.R;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.data.VKList;
import com.renrero.next.dialog.VideoDialogHost;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.media.VideoPlaybackController;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.video.BaseAutoPlayHolder;

import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A list of videos, loaded a page at a time by the request a subclass makes. The "uid" argument names the owner;
 * with "select" set, a tapped video is handed back to the screen that asked for one (as the "video" extra), else it
 * plays in the video dialog, as the feed's video opens.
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
        refreshing = true;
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

    final void onVideoClick(VideoFile video, VideoDialogHost row) {
        if (getArguments() != null && getArguments().getBoolean("select")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("video", video));
            finish();
        } else {
            BaseAutoPlayHolder.openDialog(getActivity(), new VideoAttachment(video), row);
        }
    }

    private final class VideosAdapter extends GridAdapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(parent);
        }
    }

    /** A video's row; the dialog it opens grows from its preview. */
    private final class VideoHolder extends BaseViewHolder<VideoFile> implements UsableRecyclerView.Clickable, VideoDialogHost {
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
        public void onClick() {
            onVideoClick(item, this);
        }

        @Override
        public Rect getCoverRect() {
            View thumb = findView(R.id.video_thumb);
            int[] location = new int[2];
            thumb.getLocationOnScreen(location);
            return new Rect(location[0], location[1], location[0] + thumb.getWidth(), location[1] + thumb.getHeight());
        }

        @Override
        public Rect getDisplayRect() {
            Rect rect = new Rect();
            findView(R.id.video_thumb).getGlobalVisibleRect(rect);
            return rect;
        }

        @Override
        public boolean isAnimating() {
            return itemView.isAttachedToWindow();
        }

        @Override
        public void onAnimationEnd2() {
            MediaPlayback playback = MediaPlayback.getInstance(itemView.getContext());
            VideoPlaybackController session = playback.getCurrentSession();
            if (session != null) {
                playback.release(session, null);
            }
        }

        @Override
        public VideoResizer.VideoFitType getFitType() {
            return VideoResizer.VideoFitType.CROP;
        }

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void resetPosition() {
        }

        @Override
        public void setControlsLocked(boolean locked) {
        }

        @Override
        public void onShowRequested() {
        }
    }
}
