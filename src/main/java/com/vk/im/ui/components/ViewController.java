/*
 * Splits a view's lifecycle into final entry points and protected hooks: createView records the
 * root's context and asks the subclass for the view, and start, stop and destroy each call their
 * hook, which does nothing unless overridden.
 */
package com.vk.im.ui.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view side of a component: makes its view once and follows the host's start, stop and destroy.
 */
public abstract class ViewController {

    private Context context;

    @NonNull
    protected abstract View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root);

    public final View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        // Set here, so getContext returns null before createView runs.
        context = root.getContext();
        return onCreateView(inflater, root);
    }

    public final Context getContext() {
        return context;
    }

    protected void onStart() {
    }

    public final void start() {
        onStart();
    }

    protected void onStop() {
    }

    public final void stop() {
        onStop();
    }

    protected void onDestroy() {
    }

    public final void destroy() {
        onDestroy();
    }
}
