package com.vk.core.simplescreen;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One screen shown over an activity without a fragment (an editor step such as the crop): it makes its view, may be
 * told how much of the top the host's bars cover, hears the back key, and closes itself through finish.
 */
public abstract class SimpleScreenContent {
    private Activity activity;
    private Runnable onFinish;

    /** The activity the screen shows over, and what closes the screen's host once the screen finishes. */
    public void attach(Activity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getString(@StringRes int resId) {
        return activity.getString(resId);
    }

    public abstract View onCreateView(LayoutInflater inflater);

    /** How much of the top the host covers. */
    public void setTopPadding(int padding) {
    }

    /** True when the screen handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void finish() {
        if (onFinish != null)
            onFinish.run();
    }
}
