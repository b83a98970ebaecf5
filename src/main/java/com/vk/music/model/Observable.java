package com.vk.music.model;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A model that screens observe; clear() drops all its observers. Its state outlives the screen through
 * saveState() and restoreState(), and release() lets go of what it listens to.
 */
public interface Observable {
    void clear();

    void release();

    @NonNull
    Bundle saveState();

    void restoreState(@NonNull Bundle state);
}
