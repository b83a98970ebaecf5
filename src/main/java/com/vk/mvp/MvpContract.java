package com.vk.mvp;

import android.app.Activity;
import android.content.Context;

/**
 * A screen split into its view and its presenter: the view hands its lifecycle on to the presenter.
 */
public interface MvpContract {

    /**
     * Hears the view's lifecycle; each call does nothing unless the presenter takes it.
     */
    interface BasePresenter {
        default boolean onBackPressed() {
            return false;
        }

        default void onViewCreated() {
        }

        default void onStart() {
        }

        default void onResume() {
        }

        default void onPause() {
        }

        default void onDestroyView() {
        }

        default void onDestroy() {
        }
    }

    /**
     * The view a presenter works on.
     */
    interface MvpView<P extends BasePresenter> {
        Activity getViewActivity();

        Context getContext();
    }
}
