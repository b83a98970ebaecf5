/*
 * Handles the answer to posting a comment from the post screen. On success it builds a local
 * NewsComment from the sent text and attachments, adds it to the comments adapter, raises the
 * entry's comment count and posts CommentPostedRunnable to close the keyboard and input panel. The
 * author is the current user, or the group when the fragment has an owner group id. On error, the
 * sharing targets are refreshed for group comments only.
 */
package com.renrero.next.fragments;

import android.content.Context;

import com.vk.dto.common.Attachment;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.sharing.target.SharingTargetManager;
import com.renrero.next.NewsComment;
import com.renrero.next.TimeUtils;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.models.Group;
import com.renrero.next.attachments.ArticleAttachment;
import com.renrero.next.attachments.GraffitiAttachment;
import com.renrero.next.attachments.SnippetAttachment;
import com.renrero.next.attachments.StickerAttachment;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Groups;
import com.vk.auth.AuthConfig;
import com.vk.dto.newsfeed.CommentCountable;

import java.util.ArrayList;
import java.util.List;

final class CommentPostedCallback extends ApiCallback {
        final PostViewFragment fragment;
        /**
         * When true, the input field is emptied and reset before the comment is built, and the
         * fragment's input is cleared after it is added.
         */
        final boolean clearInput;
        final String text;
        final List attachments;

        CommentPostedCallback(final PostViewFragment fragment, final Context context, final boolean clearInput, final String text, final List attachments) {
            super(context);
            this.fragment = fragment;
            this.clearInput = clearInput;
            this.text = text;
            this.attachments = attachments;
        }

        @Override
        public final void onError(final VKApiExecutionException ex) {
            // The base callback handles the error first; the extra refresh happens only when
            // ownerGroupId is not 0.
            super.onError(ex);
            if (this.fragment.ownerGroupId != 0) {
                SharingTargetManager.getInstance().refresh();
            }
        }

        @Override
        public final void onSuccess(final Object o) {
            // The result is the new comment's id; any other result type fails this cast.
            final int commentId = (int) o;
            // In refreshing mode the whole list is emptied here and loaded again by reloadComments
            // at the end.
            if (this.fragment.refreshing) {
                this.fragment.commentsAdapter.removeItems(0, this.fragment.commentsAdapter.getItemCount());
            }
            if (this.clearInput) {
                this.fragment.inputView.setText("");
                this.fragment.inputView.reset();
            }
            final AuthConfig currentUser = AuthManager.getCurrentUser();
            final NewsComment comment = new NewsComment();
            comment.id = commentId;
            // Mention markup is kept as its shown text only, e.g. "[club7|Team] hi" becomes "Team
            // hi".
            comment.setText(this.text.replaceAll("\\[(id|club)([\\d]+)\\|([^\\]]+)\\]", "$3"));
            if (this.fragment.ownerGroupId != 0) {
                // A group author is stored as the negated group id, e.g. group 7 gives fromId -7.
                // A group missing from Groups gets the name "DELETED" and no owner name.
                comment.fromId = -this.fragment.ownerGroupId;
                final Group group = Groups.getById(this.fragment.ownerGroupId);
                if (group != null) {
                    comment.screenName = group.name;
                    comment.authorName = group.name;
                    comment.ownerName = group.screenName;
                    comment.verifyInfo.update(group.verifyInfo);
                } else {
                    comment.screenName = "DELETED";
                    comment.ownerName = null;
                }
            } else {
                comment.fromId = currentUser.getUserId();
                comment.screenName = currentUser.getScreenName();
                comment.ownerName = currentUser.getName();
                comment.verifyInfo.update(currentUser.getVerifyInfo());
            }
            comment.attachments = new ArrayList<Attachment>();
            comment.attachments.addAll(this.attachments);
            // Comments with no attachments, or whose first attachment is neither a sticker nor
            // graffiti, are marked editable.
            if (this.attachments.size() == 0 || (!(this.attachments.get(0) instanceof StickerAttachment) && !(this.attachments.get(0) instanceof GraffitiAttachment))) {
                comment.canEditFlag = true;
            }
            // Snippets lose their image and articles are marked viewed. Stickers are locked and
            // reset the fragment's chosen sticker to -1. Other attachment types are skipped.
            for (Attachment attachment : comment.attachments) {
                if (attachment instanceof SnippetAttachment) {
                    ((SnippetAttachment) attachment).imageDisabled = true;
                } else if (attachment instanceof ArticleAttachment) {
                    ((ArticleAttachment) attachment).markViewed(true);
                } else {
                    if (!(attachment instanceof StickerAttachment)) {
                        continue;
                    }
                    ((StickerAttachment) attachment).isLocked = true;
                    this.fragment.stickerId = -1;
                }
            }
            comment.date = TimeUtils.getServerTimeSeconds();
            // Reply details are set only when the fragment has a reply target id other than 0.
            if (this.fragment.replyToCommentId != 0) {
                comment.replyToCommentId = this.fragment.replyToCommentId;
                comment.replyToUserName = this.fragment.replyToUserName;
            }
            this.fragment.commentsAdapter.addItem(comment);
            if (this.clearInput) {
                this.fragment.clearInput();
            }
            // Posted to the recycler view's queue, so the keyboard and panel are handled after
            // this callback has added the row.
            this.fragment.recyclerView.post(new CommentPostedRunnable(this));
            if (this.fragment.entry instanceof CommentCountable) {
                final CommentCountable commentCountable = (CommentCountable) this.fragment.entry;
                commentCountable.setCommentsCount(commentCountable.getCommentsCount() + 1);
                this.fragment.refreshCounters();
            }
            // Unlike onError, this refresh runs after every successful post, whether or not a
            // group is the author.
            SharingTargetManager.getInstance().refresh();
            if (this.fragment.refreshing) {
                PostViewFragment.reloadComments(this.fragment);
            }
        }
    }
