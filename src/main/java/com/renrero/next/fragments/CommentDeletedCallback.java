/*
 * Once the call completes, finds the comment with the given id among the fragment's comments, sets
 * its flag and redraws its row. For an entry that keeps a count, it also lowers that count by one
 * and refreshes the counters. For a post, it then hands the changed comment to the fragment.
 */
package com.renrero.next.fragments;

import android.content.Context;

import com.vk.dto.newsfeed.CommentCountable;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.NewsComment;
import com.renrero.next.api.CompletionCallback;

final class CommentDeletedCallback extends CompletionCallback {
    final PostViewFragment fragment;
    final int commentId;

    CommentDeletedCallback(final PostViewFragment fragment, final Context context, final int commentId) {
        super(context);
        this.fragment = fragment;
        this.commentId = commentId;
    }

    @Override
    public final void onComplete() {
        // Each row is cast to NewsComment, so the adapter is expected to hold only comments.
        for (int count = this.fragment.commentsAdapter.getItemCount(), i = 0; i < count; ++i) {
            final NewsComment comment = (NewsComment) this.fragment.commentsAdapter.getItem(i);
            if (comment.id == this.commentId) {
                comment.isFlagged = true;
                this.fragment.commentsAdapter.notifyItemChanged(i);
                // Only entries that keep a count are updated: a count of 5 becomes 4, then the
                // shown counters are redrawn.
                if (this.fragment.entry instanceof CommentCountable) {
                    final CommentCountable commentCountable = (CommentCountable) this.fragment.entry;
                    commentCountable.setCommentsCount(commentCountable.getCommentsCount() - 1);
                    this.fragment.refreshCounters();
                }
                Post post;
                // Whether or not the entry is a post, the scan ends at the first row with the id,
                // so later rows with the same id are left as they are.
                if (this.fragment.entry instanceof Post) {
                    post = (Post) this.fragment.entry;
                } else {
                    post = null;
                }
                if (post != null) {
                    PostViewFragment.applyCommentChange(this.fragment, post, comment);
                    return;
                }
                break;
            }
        }
    }
}
