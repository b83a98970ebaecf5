/*
 * Runs when a request about the post's owner succeeds. It broadcasts a profile reload for the
 * owner id under a permission, flips flag 1024 on the post and redraws the post row and likes UI.
 * It then sends the post on the feed cache's event bus so other screens can update.
 */
package com.renrero.next.fragments;

import android.content.Intent;

import com.vk.core.util.AppContextHolder;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.controllers.NewsfeedCache;

import io.reactivex.functions.Consumer;

final class OwnerStateConsumer implements Consumer<Object> {
    final PostViewFragment fragment;
    final Post post;

    OwnerStateConsumer(final PostViewFragment fragment, final Post post) {
        this.fragment = fragment;
        this.post = post;
    }

    @Override
    public final void accept(final Object o) {
        final Intent intent = new Intent("com.vkontakte.android.RELOAD_PROFILE");
        intent.putExtra("id", this.post.getOwnerId());
        AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
        // This toggles rather than sets the flag, so each success inverts it and a second call
        // would undo the first.
        this.post.getFlags().setFlag(1024, !this.post.getFlags().hasFlag(1024));
        this.fragment.entriesAdapter.notifyItemChanged(this.fragment.entriesAdapter.getPostPosition());
        this.fragment.updateLikesUi();
        NewsfeedCache.INSTANCE.getEventBus().send(102, this.post);
    }
}
