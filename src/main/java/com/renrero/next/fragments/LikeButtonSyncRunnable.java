/*
 * Posted by LikeCallback when a like answer arrives but the entry's liked state differs from the
 * request; redraws the post row.
 */
package com.renrero.next.fragments;

final class LikeButtonSyncRunnable implements Runnable {
        final LikeCallback parent;

        LikeButtonSyncRunnable(final LikeCallback parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            PostViewFragment.setLikeState(this.parent.fragment, this.parent.entry.isUserLiked());
        }
    }
