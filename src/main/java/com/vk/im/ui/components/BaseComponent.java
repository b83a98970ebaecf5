package com.vk.im.ui.components;

import android.support.annotation.Nullable;

/**
 * A component that drives a ViewController: the host attaches the view controller it made and
 * detaches it when its view goes.
 */
public abstract class BaseComponent extends ViewComponent {

    @Nullable
    private ViewController view;

    @Nullable
    public final ViewController getView() {
        return view;
    }

    public final boolean isViewAttached() {
        return view != null;
    }

    public final void attach(ViewController viewController) {
        onAttach(viewController);
    }

    public final void detach() {
        if (view != null) {
            onDetach(view);
        }
    }

    protected void onAttach(ViewController viewController) {
        view = viewController;
    }

    protected void onDetach(ViewController viewController) {
        view = null;
    }
}
