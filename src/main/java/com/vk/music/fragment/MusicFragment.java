/*
 * Keeps an array of models and a factory that builds the view from this object. Each lifecycle
 * call is passed to every model in array order. Saved state is keyed by array position, so a
 * recreated screen must be given the same models in the same order.
 */
package com.vk.music.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.vk.music.model.Observable;

/**
 * A music screen made of models and a view over them: the models keep their state across a
 * recreated screen, hear its pause and stop, and are released with it.
 */
public class MusicFragment extends MusicFragmentConfig {

    public interface ViewFactory {
        @NonNull
        View createView(@NonNull MusicFragment fd);
    }

    private final ViewFactory viewFactory;
    private final Observable[] models;

    public MusicFragment(@NonNull ViewFactory viewFactory, @NonNull Observable[] models) {
        this.viewFactory = viewFactory;
        this.models = models;
    }

    public Observable getModel(int index) {
        // An index outside the array throws; callers read a model back by the position it was
        // passed in.
        return models[index];
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A first creation has nothing to restore, so the models keep their initial state.
        if (savedInstanceState == null) {
            return;
        }
        for (int i = 0; i < models.length; i++) {
            // Each model's state sits under "model" plus its position, e.g. "model0" for the
            // first; a missing bundle leaves that model as it is.
            Bundle state = savedInstanceState.getBundle("model" + i);
            if (state != null) {
                models[i].restoreState(state);
            }
        }
    }

    @NonNull
    @Override
    public View createView() {
        return viewFactory.createView(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        for (int i = 0; i < models.length; i++) {
            outState.putBundle("model" + i, models[i].saveState());
        }
    }

    @Override
    public void onPause() {
        for (Observable model : models) {
            model.pause();
        }
    }

    @Override
    public void onStop() {
        for (Observable model : models) {
            model.stop();
        }
    }

    @Override
    public void onDestroy() {
        for (Observable model : models) {
            model.release();
            model.clear();
        }
    }
}
