/*
 * Posted by LikeCallback.onError once the entry's like state and count are reverted, so the error
 * message and the redraw run on the content view's thread.
 */
package com.renrero.next.fragments;

import com.vk.api.base.ApiErrors;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Shows the API error, then marks the like request as done.
 */
final class LikeErrorRunnable implements Runnable {
        final VKApiExecutionException error;
        final LikeCallback parent;

        LikeErrorRunnable(final LikeCallback parent, final VKApiExecutionException error) {
            this.parent = parent;
            this.error = error;
        }

        @Override
        public final void run() {
            ApiErrors.showError(AppContextHolder.context, this.error);
            // onRequestDone redraws the post row, which shows the reverted count.
            this.parent.fragment.onRequestDone();
        }
    }
