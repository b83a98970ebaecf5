package com.vk.music.model;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A model that screens observe; clear() drops all its observers. Its state outlives the screen through
 * saveState() and restoreState(), and release() lets go of what it listens to. pause() and stop() are the
 * lifecycle hooks its screen passes on (PlayerStateHelper does it for the models a model holds).
 */
public interface Observable {
    void clear();

    void release();

    @NonNull
    Bundle saveState();

    void restoreState(@NonNull Bundle state);

    void pause();

    void stop();
}
