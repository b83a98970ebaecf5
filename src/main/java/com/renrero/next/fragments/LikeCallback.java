/*
 * Takes the answer to the like request that PostViewFragment.toggleLike sends after it has already
 * flipped the entry's liked state and count on screen. On error it undoes that change. On success
 * it takes the server's count. Both paths clear the fragment's in-progress flag, which toggleLike
 * checks before sending another request. Follow-up work is posted to the content view only while
 * that view exists.
 */
package com.renrero.next.fragments;

import android.support.annotation.NonNull;

import com.vk.api.base.ApiCallback;
import com.vk.dto.newsfeed.CommentCountable;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.data.Analytics;
import com.renrero.next.statistics.Statistic;

final class LikeCallback implements ApiCallback {
    final PostViewFragment fragment;
    final CommentCountable entry;
    final boolean liked;

    LikeCallback(final PostViewFragment fragment, final CommentCountable entry, final boolean liked) {
        this.fragment = fragment;
        this.entry = entry;
        this.liked = liked;
    }

    @Override
    public final void onError(@NonNull final VKApiExecutionException ex) {
        // Undo: a failed like takes the added like back off (11 back to 10), and a failed unlike
        // adds one back.
        this.entry.setUserLiked(!this.liked);
        final CommentCountable entry = this.entry;
        entry.setLikesCount(entry.getLikesCount() + (this.liked ? -1 : 1));
        this.fragment.refreshCounters();
        PostViewFragment.setLikeInProgress(this.fragment, false);
        // contentView is null after onDestroyView, so nothing is posted to a view that is gone.
        if (this.fragment.contentView != null) {
            this.fragment.contentView.post(new LikeErrorRunnable(this, ex));
        }
    }

    @Override
    public final void onSuccess(final Object o) {
        final LikesRequest.LikesResponse likesResponse = (LikesRequest.LikesResponse) o;
        this.entry.setLikesCount(likesResponse.likesCount);
        // The repost count is taken only for a like, and only when it is not negative; otherwise
        // the stored count stays.
        if (this.liked && likesResponse.repostsCount >= 0) {
            this.entry.setRepostsCount(likesResponse.repostsCount);
        }
        this.fragment.refreshCounters();
        if (this.liked && this.entry instanceof Statistic) {
            Analytics.track((Statistic) this.entry, "like_post");
        }
        PostViewFragment.setLikeInProgress(this.fragment, false);
        if (this.fragment.contentView != null) {
            // If the entry's liked state no longer matches this request, the row is redrawn from
            // that state instead of running the done step.
            if (this.entry.isUserLiked() != this.liked) {
                this.fragment.contentView.post(new LikeButtonSyncRunnable(this));
                return;
            }
            this.fragment.contentView.post(new LikeDoneRunnable(this));
        }
    }
}
