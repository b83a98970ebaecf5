/*
 * Handles the like, share and likes-list actions for a good through a LikesPanel attached to the
 * item view. toggleLike changes the bound Good at once and redraws it. It then sends the request,
 * undoing the change on error or taking the server's count on success. share and openLikes start
 * other screens from the same bound Good, and bind disables liking and sharing unless the good's
 * availability is 0.
 */
package com.renrero.next.ui.holder.market;

import android.view.ViewGroup;

import com.vk.api.base.ApiCallback;
import com.vk.dto.common.Good;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.attachment.AttachmentFactory;
import com.renrero.next.R;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.api.wall.LikesRequest;
import com.renrero.next.auth.AuthChecker;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.fragments.LikesFragments;
import com.renrero.next.ui.likes.LikesPanel;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GoodLikesHolder extends BaseViewHolder<Good> implements LikesPanel.LikesListener {
    final LikesPanel likesPanel;

    public GoodLikesHolder(ViewGroup parent) {
        super(R.layout.post_view_likes, parent);
        likesPanel = new LikesPanel(itemView);
        likesPanel.setListener(this);
    }

    @Override
    public final void bind(Good item) {
        // The panel's liked state comes from userLikes, and it shows the like and comment counts;
        // the other counters are passed as false and zeros.
        likesPanel.setCounters(item.userLikes != 0, false, item.likes, 0, 0, item.commentsCount);
        likesPanel.setLikeEnabled(item.availability == 0);
        likesPanel.setShareEnabled(item.availability == 0);
    }

    @Override
    public final void toggleLike() {
        final Good good = getItem();
        // wasLiking is true when the good was not yet liked, meaning this tap adds a like. For
        // example, userLikes 0 with 5 likes becomes userLikes 1 with 6 likes before the request is
        // sent.
        final boolean wasLiking = good.userLikes == 0;
        if (!wasLiking) {
            good.userLikes = 0;
            good.likes--;
        } else {
            good.userLikes = 1;
            good.likes++;
        }
        // Redraws straight away so the panel shows the change before the server replies.
        bindItem(good);
        LikesRequest.forGood(good).setCallback(new ApiCallback<LikesRequest.LikesResponse>() {
            @Override
            public final void onError(VKApiExecutionException ex) {
                // Restores the earlier state: the add from 5 to 6 goes back to userLikes 0 and 5
                // likes.
                good.userLikes = !wasLiking ? 1 : 0;
                good.likes += wasLiking ? -1 : 1;
                bindItem(good);
            }

            @Override
            public final void onSuccess(LikesRequest.LikesResponse count) {
                good.userLikes = wasLiking ? 1 : 0;
                // The server's count replaces the local count, overriding the change made before
                // the request.
                good.likes = count.likesCount;
                bindItem(good);
            }
        }).exec();
    }

    @Override
    public final void share() {
        Good good = getItem();
        // Nothing is shown unless AuthChecker.check passes for this context.
        if (AuthChecker.check(itemView.getContext())) {
            // Repost is offered only for repostable goods that the current user does not own;
            // share depends on canRepost alone, and edit is always off.
            SharingBuilder2.from(itemView.getContext()).setAttachment(AttachmentFactory.create(good))
                    .setActionsInfo(new ActionsInfo.Builder().setCanRepost(good.canRepost && !AuthManager.isCurrentUser(good.ownerId)).setCanShare(good.canRepost).setCanEdit(false).build())
                    .show();
        }
    }

    @Override
    public final void openLikes() {
        Good good = getItem();
        // Opens the list of users who liked this good, typed as a market item.
        new LikesFragments.LikesListBuilder(good.ownerId, good.id).setType(LikesGetList.Type.MARKET).open(itemView.getContext());
    }
}
