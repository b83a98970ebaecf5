package com.renrero.next.fragments;

/**
 * Puts the like button back in line with the entry's final like state.
 */
final class PostViewFragment$24$1 implements Runnable {
        final PostViewFragment$24 parent;

        PostViewFragment$24$1(final PostViewFragment$24 parent) {
            this.parent = parent;
        }

        @Override
        public final void run() {
            PostViewFragment.setLikeState(this.parent.fragment, this.parent.entry.isUserLiked());
        }
    }
