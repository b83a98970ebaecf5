/*
 * Base for UI pieces whose lifecycle is driven by a host. createView, start, stop, destroyView and
 * destroy call protected hooks that subclasses override and keep three flags readable through the
 * getters. Disposables added with addDisposable live until destroyView clears them, and a second
 * set is cleared on each stop. start and stop are guarded, so repeated calls run their hooks once
 * per transition, while createView, destroyView and destroy run every time they are called.
 */
package com.vk.im.ui.components;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ViewComponent {

    /**
     * CompositeDisposable.clear disposes the held items but keeps the container usable, so a
     * recreated view can add new subscriptions.
     */
    private final CompositeDisposable viewDisposables = new CompositeDisposable();
    private final CompositeDisposable resumeDisposables = new CompositeDisposable();
    private boolean viewCreated = false;
    private boolean started = false;
    private boolean destroyed = false;

    public final boolean isViewCreated() {
        return viewCreated;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable ViewStub stub, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public final View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable ViewStub stub, @Nullable Bundle savedInstanceState) {
        View v = onCreateView(inflater, parent, stub, savedInstanceState);
        viewCreated = true;
        return v;
    }

    public final View createView(@NonNull Context context, @NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Passes a null stub, so hooks reached through this overload and the parent-only one see
        // no ViewStub.
        return createView(LayoutInflater.from(context), parent, null, savedInstanceState);
    }

    public final View createView(@NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return createView(parent.getContext(), parent, savedInstanceState);
    }

    public final void addDisposable(Disposable disposable) {
        viewDisposables.add(disposable);
    }

    protected void onStart() {
    }

    public final void start() {
        // A second start without a stop does nothing. started is set after onStart, so the hook
        // itself still sees isStarted as false.
        if (started) return;
        onStart();
        started = true;
    }

    protected void onStop() {
    }

    public final void stop() {
        if (!started) return;
        // Subscriptions in the resume set are disposed before onStop runs.
        resumeDisposables.clear();
        onStop();
        started = false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onDestroy() {
    }

    public final void destroy() {
        // There is no guard here, so each call runs onDestroy again.
        onDestroy();
        destroyed = true;
    }

    protected void onDestroyView() {
    }

    public final void destroyView() {
        // View subscriptions are disposed before onDestroyView, so the hook runs with them already
        // cleared.
        viewDisposables.clear();
        onDestroyView();
        viewCreated = false;
    }
}
