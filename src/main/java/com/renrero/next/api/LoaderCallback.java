package com.renrero.next.api;

import com.vk.im.api.exceptions.VKApiExecutionException;

import me.brasavel.appkit.a.LoaderFragment;

/**
 * Hands a loading screen's request result on; its error shows on the screen, with the retry button.
 */
public class LoaderCallback<T> extends ApiCallback<T> {
    private final LoaderFragment fragment;

    public LoaderCallback(LoaderFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onError(VKApiExecutionException error) {
        fragment.onError(error);
    }
}
