/*
 * Applies the result of hiding or showing the post. It updates three flags, tells the feed through
 * the event bus and redraws the likes UI. It then shows or removes the comment bar depending on
 * flag 2.
 */
package com.renrero.next.fragments;

import android.view.View;

import com.vk.core.util.InputUtils;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.controllers.NewsfeedCache;

import io.reactivex.functions.Consumer;

final class PostHiddenConsumer implements Consumer<Object> {
    final PostViewFragment fragment;
    final Post post;
    final boolean hidden;

    PostHiddenConsumer(final PostViewFragment fragment, final Post post, final boolean hidden) {
        this.fragment = fragment;
        this.post = post;
        this.hidden = hidden;
    }

    @Override
    public final void accept(final Object o) {
        // Flag 2 is set only when the post is shown and neither flag 2048 nor flag 4096 is
        // present; hiding always clears it.
        this.post.getFlags().setFlag(2, !this.hidden && !this.post.getFlags().hasFlag(2048) && !this.post.getFlags().hasFlag(4096));
        // The two following flags are always opposite: hiding sets 16777216 and clears 33554432,
        // and showing does the reverse.
        this.post.getFlags().setFlag(16777216, this.hidden);
        this.post.getFlags().setFlag(33554432, !this.hidden);
        NewsfeedCache.INSTANCE.getEventBus().send(101, this.post);
        this.fragment.updateLikesUi();
        // With flag 2 cleared, the bar is removed, its panel closed and the keyboard dismissed.
        if (!this.post.getFlags().hasFlag(2)) {
            this.fragment.inputView.setVisibility(View.GONE);
            this.fragment.hideInputPanel();
            InputUtils.hideKeyboard(this.fragment.getActivity());
        } else {
            this.fragment.inputView.setVisibility(View.VISIBLE);
        }
    }
}
