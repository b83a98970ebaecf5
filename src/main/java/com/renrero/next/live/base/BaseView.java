package com.renrero.next.live.base;

import android.content.Context;

/**
 * A live screen view bound to its presenter. The host forwards its lifecycle to each view, which
 * hands it on to its presenter. The views name the same steps differently (onPause or pause,
 * onDestroyView or release ...); each name reaches the one the view implements.
 */
public interface BaseView<P extends BasePresenter> {

    void setPresenter(P presenter);

    Context getContext();

    default P getPresenter() {
        return null;
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void stop() {
        onStop();
    }

    default void pause() {
    }

    default void resume() {
    }

    default void onPause() {
        pause();
    }

    default void onResume() {
        resume();
    }

    default void onDestroyView() {
        release();
    }

    default void release() {
    }

    default void onRelease() {
        release();
    }

    default void onDestroy() {
        onDestroyView();
    }
}
