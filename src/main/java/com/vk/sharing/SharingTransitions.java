package com.vk.sharing;

import android.support.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Animates the sharing sheet's change from one screen or panel to the next.
 */
final class SharingTransitions {
    private SharingTransitions() {
    }

    static void beginTransition(ViewGroup view) {
        TransitionManager.beginDelayedTransition(view);
    }
}
