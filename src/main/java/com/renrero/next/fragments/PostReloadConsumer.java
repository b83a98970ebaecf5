/*
 * Handles the post reloaded by pull-to-refresh (WallGetById). It copies the fresh text,
 * attachments and counters into the post already on screen, so the object the adapters and other
 * handlers hold stays the same. It then redraws the counters, notifies the feed and ends the
 * refresh.
 */
package com.renrero.next.fragments;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.controllers.NewsfeedCache;

import io.reactivex.functions.Consumer;

import java.util.List;

final class PostReloadConsumer implements Consumer<NewsEntry[]> {
        final PostViewFragment fragment;

        PostReloadConsumer(final PostViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void accept(final NewsEntry[] entries) throws Exception {
            // Only the first entry is used. An empty array gives null, which skips the copy but
            // still ends the refresh.
            final NewsEntry newsEntry = entries.length > 0 ? entries[0] : null;
            if (newsEntry instanceof Post && this.fragment.entry instanceof Post) {
                final Post loadedPost = (Post) newsEntry;
                final Post shownPost = (Post) this.fragment.entry;
                shownPost.setText(loadedPost.getText());
                // The attachment list is cleared and refilled in place rather than replaced.
                final List attachments = shownPost.getAttachments();
                attachments.clear();
                attachments.addAll(loadedPost.getAttachments());
                shownPost.setLikesCount(loadedPost.getLikesCount());
                shownPost.setCommentsCount(loadedPost.getCommentsCount());
                shownPost.setUserLiked(loadedPost.isUserLiked());
                shownPost.setRepostsCount(loadedPost.getRepostsCount());
                shownPost.setViewsCount(loadedPost.getViewsCount());
                PostViewFragment.refreshPostView(this.fragment);
                // Event 101 carries the updated post to the feed cache's listeners.
                NewsfeedCache.INSTANCE.getEventBus().send(101, this.fragment.entry);
            }
            // This runs on every path. The comment reload calls onDataLoaded too, so whichever
            // finishes first stops the spinner.
            this.fragment.onDataLoaded();
        }
    }
