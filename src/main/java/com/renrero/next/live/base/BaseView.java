package com.renrero.next.live.base;

/**
 * A live screen view bound to its presenter. The host forwards its lifecycle to each view, which
 * hands it on to its presenter.
 */
public interface BaseView<P extends BasePresenter> {

    void setPresenter(P presenter);

    default P getPresenter() {
        return null;
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onPause() {
    }

    default void onResume() {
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
