package com.renrero.next.api;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.vk.api.base.ApiErrors;
import com.vk.im.api.exceptions.VKApiExecutionException;

import java.lang.ref.WeakReference;

/**
 * The callback of a request made for a screen: the screen's fragment or context is held weakly,
 * and an error is shown there as a toast unless onError is overridden.
 */
public abstract class ApiCallback<T> implements com.vk.api.base.ApiCallback<T> {
    private final WeakReference<Fragment> fragment;
    private final WeakReference<Context> context;

    public ApiCallback() {
        this((Context) null);
    }

    public ApiCallback(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        this.context = null;
    }

    public ApiCallback(Context context) {
        this.fragment = null;
        this.context = context == null ? null : new WeakReference<>(context);
    }

    /**
     * The screen's context, or null once the screen is gone.
     */
    protected final Context getContext() {
        if (fragment != null) {
            Fragment f = fragment.get();
            return f == null ? null : f.getActivity();
        }
        return context == null ? null : context.get();
    }

    /**
     * The answer came; the callbacks that name it success are called from here.
     */
    @Override
    public void onSuccess(T result) {
        success(result);
    }

    public void success(T result) {
    }

    @Override
    public void onError(VKApiExecutionException error) {
        Context c = getContext();
        if (c != null)
            ApiErrors.showError(c, error);
    }
}
