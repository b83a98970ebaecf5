package com.renrero.next.api;

import com.renrero.next.data.VKList;
import com.renrero.next.fragments.BaseListFragment;
import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * Hands a page of a list screen's request to the screen: its items, or its error.
 */
public class FragmentApiCallback<T> extends ApiCallback<VKList<T>> {
    private final BaseListFragment<T> fragment;

    public FragmentApiCallback(BaseListFragment<T> fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(VKList<T> list) {
        fragment.onDataLoaded(list);
    }

    @Override
    public void onError(VKApiExecutionException error) {
        fragment.onError(error);
    }
}
