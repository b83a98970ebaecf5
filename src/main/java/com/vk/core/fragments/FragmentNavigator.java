/*
 * Runs each fragment operation as its own transaction on the wrapped FragmentManagerWrapper:
 * begin, one operation, commit. Each method casts the BaseFragment2 to BaseSupportFragment, so a
 * fragment of another subtype throws ClassCastException.
 */
package com.vk.core.fragments;

import com.vk.core.fragments.impl.helper.BaseSupportFragment;

public final class FragmentNavigator {
    private final FragmentManagerWrapper manager;

    public FragmentNavigator(FragmentManagerWrapper manager) {
        this.manager = manager;
    }

    public final void attach(BaseFragment2 fragment) {
        // The order begin, operation, commit must be kept in every method.
        this.manager.beginTransaction();
        this.manager.attach((BaseSupportFragment) fragment);
        this.manager.commit();
    }

    public final void add(int root, BaseFragment2 fragment) {
        this.manager.beginTransaction();
        this.manager.add(root, (BaseSupportFragment) fragment);
        this.manager.commit();
    }

    public final void addWithTag(int root, BaseFragment2 fragment, String tag) {
        this.manager.beginTransaction();
        this.manager.addWithTag(root, (BaseSupportFragment) fragment, tag);
        this.manager.commit();
    }

    public final void replace(int root, BaseFragment2 fragment) {
        this.manager.beginTransaction();
        this.manager.replace(root, (BaseSupportFragment) fragment);
        this.manager.commit();
    }
}
