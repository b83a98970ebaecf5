/*
 * Drives the screen shown after a live broadcast ends. start() chooses which viewers to show: the
 * recent list with viewerCount, or else the full viewer set, or else nobody. It shows both buttons
 * only when knownCount exceeds 10. onDeleteClicked asks LiveCommentApi to delete the video and
 * reports the result with a toast, telling the LiveEventListener on success. onShowClicked opens
 * VideoActivity for the recorded video, and release() disposes of a pending delete request.
 */
package com.renrero.next.live.views.endbroadcast;

import android.content.Intent;

import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.video.VideoActivity;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.live.LiveEventListener;
import com.renrero.next.live.events.LiveCommentApi;
import com.renrero.next.utils.L;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;

public final class EndBroadcastPresenterImpl implements EndBroadcastContract.EndBroadcastPresenter {
    /**
     * Listener told onDisconnected after a successful delete; it may be null.
     */
    LiveEventListener broadcast;
    private Disposable disposable;
    /**
     * Read only by start(): a value above 10 makes the show and delete buttons visible.
     */
    private int knownCount;
    private final Group group;
    private final UserProfile owner;
    private List<UserProfile> recentViewers;
    private final LiveCommentApi repository = LiveCommentApi.getInstance();
    private final EndBroadcastContract.EndBroadcastView view;
    private final VideoFile video;
    private final Set<UserProfile> viewers;
    private int viewerCount;

    @Override
    public final void resume() {
    }

    @Override
    public final void pause() {
    }

    public EndBroadcastPresenterImpl(VideoFile videoFile, UserProfile userProfile, Group group, Set<UserProfile> viewerSet, LiveEventListener liveEventListener, int viewerCount,
                                     List<UserProfile> list, int knownCount, EndBroadcastContract.EndBroadcastView endBroadcastView) {
        this.owner = userProfile;
        this.group = group;
        this.video = videoFile;
        this.viewers = viewerSet;
        this.recentViewers = list;
        this.viewerCount = viewerCount;
        this.knownCount = knownCount;
        this.view = endBroadcastView;
        this.broadcast = liveEventListener;
    }

    @Override
    public final void start() {
        // Recent viewers are used when present, with viewerCount as the total, so the view can add
        // "+N" for those not pictured. Otherwise the full set's own size is the total: for
        // example, 4 viewers and no recent list give 3 avatars and "+1".
        if (this.recentViewers == null || this.recentViewers.size() <= 0) {
            if (this.viewers != null) {
                this.view.showUsers(this.viewers.size(), this.viewers);
            } else {
                this.view.showUsers(0, new HashSet());
            }
        } else {
            this.view.showUsers(this.viewerCount, new HashSet(this.recentViewers));
        }
        // Both buttons follow one rule: a knownCount of 11 or more shows them, and 10 or less
        // hides them.
        this.view.setViewButtonVisibility(this.knownCount > 10);
        EndBroadcastContract.EndBroadcastView endBroadcastView = this.view;
        boolean visible = true;
        if (this.knownCount <= 10) {
            visible = false;
        }
        endBroadcastView.setDeleteButtonVisibility(visible);
    }

    @Override
    public final void release() {
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    @Override
    public final void onDeleteClicked() {
        // The subscription is kept so that release() can cancel it, and both the completion and
        // error callbacks clear it once the request ends. Only a successful delete notifies the
        // broadcast listener.
        this.disposable = this.repository.deleteVideo(this.video.videoId, this.video.ownerId).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public final void onComplete() {
                ToastUtils.show(R.string.live_broadcast_video_deleted);
                EndBroadcastPresenterImpl.this.disposable = null;
                if (EndBroadcastPresenterImpl.this.broadcast != null) {
                    EndBroadcastPresenterImpl.this.broadcast.onDisconnected();
                }
            }

            @Override
            public final void onNext(Object obj) {
            }

            @Override
            public final void onError(Throwable th) {
                L.logError(th, new Object[0]);
                ToastUtils.show(R.string.live_broadcast_video_deleted_error);
                EndBroadcastPresenterImpl.this.disposable = null;
            }
        });
    }

    @Override
    public final void onShowClicked() {
        // Opens the video screen for the recorded broadcast with likes loaded, no autoplay and the
        // referrer set to end_broadcast. The presenter's own hash code is passed as file_index,
        // and the view's Context starts the activity.
        Intent intent = new Intent(this.view.getContext(), VideoActivity.class);
        intent.putExtra("file", this.video);
        intent.putExtra("ownerId", this.video.ownerId);
        intent.putExtra("videoId", this.video.videoId);
        intent.putExtra("file_index", hashCode());
        intent.putExtra("referrer", "end_broadcast");
        intent.putExtra("load_likes", true);
        intent.putExtra("autoplay", false);
        this.view.getContext().startActivity(intent);
    }
}
