package com.renrero.next.live.base;

/**
 * Lifecycle of a live screen presenter. The views call it under several names (onStart, onPause,
 * destroy, detachView ...); each of those reaches the one that the presenter implements: start,
 * pause, resume and release.
 */
public interface BasePresenter {

    default void start() {
    }

    default void pause() {
    }

    default void resume() {
    }

    default void release() {
    }

    default void stop() {
        pause();
    }

    default void onStart() {
        start();
    }

    default void onStop() {
        stop();
    }

    default void onPause() {
        pause();
    }

    default void onResume() {
        resume();
    }

    default void onDestroy() {
        release();
    }

    default void destroy() {
        onDestroy();
    }

    default void detachView() {
        onDestroy();
    }

    default void onAttach() {
        onStart();
    }

    default void onDetach() {
        onDestroy();
    }
}
