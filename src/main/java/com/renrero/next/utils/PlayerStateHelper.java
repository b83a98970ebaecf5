/*
 * Saves, restores, pauses and stops music models passed as varargs. Each loop touches indexes 0
 * and 1 directly, so fewer than two arguments throw ArrayIndexOutOfBoundsException. Saved states
 * use the keys "s0" and "s1", so restoreStates must receive the models in the same order as
 * saveStates.
 */
package com.renrero.next.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.vk.music.model.Observable;

public final class PlayerStateHelper {
    // Only the first two models are handled.
    public static void saveStates(@NonNull Bundle outState, @NonNull Observable... observables) {
        int nextId = 0;
        for (int i = 0; i < 2; i++) {
            outState.putBundle("s" + nextId, observables[i].saveState());
            nextId++;
        }
    }

    public static void stopAll(@NonNull Observable... observables) {
        for (int i = 0; i < 2; i++) {
            observables[i].stop();
        }
    }

    /**
     * A missing bundle skips only that model, leaving the other to be restored.
     */
    public static void restoreStates(@NonNull Bundle savedState, @NonNull Observable... observables) {
        int nextId = 0;
        for (int i = 0; i < 2; i++) {
            Bundle bundle = savedState.getBundle("s" + nextId++);
            if (bundle != null) {
                observables[i].restoreState(bundle);
            }
        }
    }

    public static void pauseAll(@NonNull Observable... observables) {
        for (int i = 0; i < 2; i++) {
            observables[i].pause();
        }
    }

}
