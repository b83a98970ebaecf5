/*
 * Shows an inflated layout as its own window, added directly through the activity's WindowManager,
 * and removes that window on the back key or on finish(). The root view's attach and detach
 * callbacks keep the attached flag current. finish() checks that flag so removal is attempted only
 * while the view is on screen, and at most once. Subclasses hook in through onBeforeShow before
 * the view is added, createLayoutParams for the window's shape, and onFinish just before removal.
 */
package com.renrero.next.gifs;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class OverlayWindow implements View.OnAttachStateChangeListener, View.OnKeyListener {
    final Activity activity;
    final WindowManager windowManager;
    final View rootView;
    /**
     * Set only by the attach-state callbacks, so it turns true when the window manager actually
     * attaches the view, not when show() returns.
     */
    boolean attached = false;
    /**
     * Never reset, so an instance can be finished only once; show() does not look at it.
     */
    boolean finished = false;

    public OverlayWindow(@NonNull final Activity activity, @LayoutRes final int layoutId) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        // Inflated with no parent, so the window's size comes from createLayoutParams rather than
        // the layout's root attributes.
        rootView = activity.getLayoutInflater().inflate(layoutId, null);
        rootView.setOnKeyListener(this);
        rootView.addOnAttachStateChangeListener(this);
    }

    public final <T extends View> T findViewById(final @IdRes int id) {
        return rootView.findViewById(id);
    }

    @CallSuper
    public void onBeforeShow(@NonNull final View root) {
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // Flags are 0, so the window keeps focus and can receive the key events handled in onKey.
        return new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT //width
                , ViewGroup.LayoutParams.MATCH_PARENT //height
                , WindowManager.LayoutParams.TYPE_APPLICATION //type
                , 0
                , PixelFormat.RGBA_8888 //format
        );
    }

    @CallSuper
    public void onFinish() {
    }

    @CallSuper
    public void finish() {
        // Calling finish before the view has attached, or a second time, does nothing.
        if (!attached || finished)
            return;
        // Set before onFinish so that a finish() call made from inside the callback returns
        // early.
        finished = true;
        onFinish();
        try {
            // If removeView throws, the error is logged and removeViewImmediate is tried; a second
            // failure propagates wrapped in a RuntimeException.
            windowManager.removeView(rootView);
        } catch (Throwable e) {
            Log.e("VKWindow", "finish()", e);
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Throwable e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    @CallSuper
    public final void show() {
        // Runs before addView so a subclass can set up its views before the first layout.
        onBeforeShow(rootView);
        windowManager.addView(rootView, createLayoutParams());
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Back is consumed on both down and up so it never reaches the activity, but finish runs
        // only on up, so one press finishes once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onViewAttachedToWindow(final View v) {
        attached = true;
    }

    @Override
    public final void onViewDetachedFromWindow(final View v) {
        attached = false;
    }
}
