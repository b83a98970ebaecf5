/*
 * Posted by LikeCallback after a successful like whose state still matches; has the fragment
 * redraw its counters.
 */
package com.renrero.next.fragments;

final class LikeDoneRunnable implements Runnable {
        final LikeCallback parent;

        LikeDoneRunnable(final LikeCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            this.parent.fragment.onRequestDone();
        }
    }
