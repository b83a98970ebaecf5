package com.renrero.next.fragments;

/**
 * Marks the like request as done on the UI thread.
 */
final class PostViewFragment$24$2 implements Runnable {
        final PostViewFragment$24 parent;

        PostViewFragment$24$2(final PostViewFragment$24 parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            this.parent.fragment.onRequestDone();
        }
    }
