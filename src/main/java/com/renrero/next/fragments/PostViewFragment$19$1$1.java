package com.renrero.next.fragments;

/**
 * Scrolls the comment list after the short delay set by its parent.
 */
final class PostViewFragment$19$1$1 implements Runnable {
        final PostViewFragment$19$1 parent;

        PostViewFragment$19$1$1(final PostViewFragment$19$1 parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            // The fragment's view may already be gone by the time this runs.
            if (this.parent.parent.fragment.recyclerView == null) {
                return;
            }
            this.parent.parent.fragment.recyclerView.smoothScrollToPosition(9999999);
        }
    }
