package com.renrero.next.fragments;

import com.vk.api.base.ApiErrors;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Shows the API error, then marks the like request as done.
 */
final class PostViewFragment$24$3 implements Runnable {
        final VKApiExecutionException error;
        final PostViewFragment$24 parent;

        PostViewFragment$24$3(final PostViewFragment$24 parent, final VKApiExecutionException error) {
            this.parent = parent;
            this.error = error;
        }

        @Override
        public final void run() {
            ApiErrors.showError(AppContextHolder.context, this.error);
            this.parent.fragment.onRequestDone();
        }
    }
