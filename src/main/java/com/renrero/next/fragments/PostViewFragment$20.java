package com.renrero.next.fragments;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.controllers.NewsfeedCache;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Applies a freshly loaded entry to the shown post.
 */
final class PostViewFragment$20 implements Consumer<NewsEntry[]> {
        final PostViewFragment fragment;

        PostViewFragment$20(final PostViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void accept(final NewsEntry[] entries) throws Exception {
            // An empty array or a non-Post result copies nothing. onDataLoaded still always runs.
            final NewsEntry newsEntry = entries.length > 0 ? entries[0] : null;
            if (newsEntry instanceof Post && this.fragment.entry instanceof Post) {
                final Post post = (Post) newsEntry;
                final Post post2 = (Post) this.fragment.entry;
                post2.setText(post.getText());
                // The existing attachment list is cleared and refilled in place, so anyone holding
                // that list sees the new content.
                final List attachments = post2.getAttachments();
                attachments.clear();
                attachments.addAll(post.getAttachments());
                post2.setLikesCount(post.getLikesCount());
                post2.setCommentsCount(post.getCommentsCount());
                post2.setUserLiked(post.isUserLiked());
                post2.setRepostsCount(post.getRepostsCount());
                post2.setViewsCount(post.getViewsCount());
                PostViewFragment.refreshPostView(this.fragment);
                // Other newsfeed views are told that this post changed.
                NewsfeedCache.INSTANCE.getEventBus().send(101, this.fragment.entry);
            }
            this.fragment.onDataLoaded();
        }
    }
