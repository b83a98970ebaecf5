/*
 * Fragment that acts as the view of an MVP pair and forwards its lifecycle to the presenter set
 * through setPresenter. onStart, onResume, onPause, onDestroy, onDestroyView and onViewCreated
 * each call the superclass first, then the matching presenter method; with no presenter set that
 * step is skipped. Because BaseFragment clears its pause and destroy disposables inside its own
 * onPause and onDestroy, those subscriptions are already disposed when the presenter hears of the
 * event.
 */
package com.vk.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vk.mvp.MvpContract.BasePresenter;
import com.vk.mvp.MvpContract.MvpView;

public class PresenterFragment<P extends BasePresenter> extends BaseFragment implements MvpView<P> {
    private P presenter;

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public P getPresenter() {
        return this.presenter;
    }

    @Override
    public final boolean onBackPressed() {
        // The back press is consumed if the superclass handles it, otherwise only if a presenter
        // is set and its onBackPressed returns true; being final, subclasses route back handling
        // through the presenter.
        if (!super.onBackPressed()) {
            P presenter = getPresenter();
            if (presenter == null || !presenter.onBackPressed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Activity getViewActivity() {
        return getActivity();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        P presenter = getPresenter();
        if (presenter != null) {
            presenter.onViewCreated();
        }
    }
}
