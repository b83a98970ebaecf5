package com.vk.core.widget;

/**
 * What a swipe on a view reports: its start, each move by its offset, a swipe let go past the
 * threshold (dismissed) or short of it (ended).
 */
public interface SwipeStateListener {

    interface Callback {
        void onSwipeStart();

        void onSwipeMove(int offset);

        void onSwipeDismissed(int offset);

        void onSwipeEnd();
    }
}
