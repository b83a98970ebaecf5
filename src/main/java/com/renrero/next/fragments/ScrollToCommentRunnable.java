package com.renrero.next.fragments;

/**
 * Scrolls the comment list after the short delay set by its parent.
 */
final class ScrollToCommentRunnable implements Runnable {
        final CommentPostedRunnable parent;

        ScrollToCommentRunnable(final CommentPostedRunnable parent) {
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
