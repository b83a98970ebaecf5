/*
 * Error handler for the fragment's loads (post reload, comments, comment edits and likes). It
 * ignores the error, stops the pull-to-refresh spinner and shows a network error toast.
 */
package com.renrero.next.fragments;

import com.vk.core.util.ToastUtils;
import com.renrero.next.R;

import io.reactivex.functions.Consumer;

final class LoadErrorConsumer implements Consumer {
        final PostViewFragment fragment;

        LoadErrorConsumer(final PostViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void accept(final Object o) throws Exception {
            this.fragment.swipeRefresh.setRefreshing(false);
            ToastUtils.show(R.string.network_error_description);
        }
    }
