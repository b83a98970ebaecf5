/*
 * Turns dialog bar view events into DialogBarPresenter calls, some of them under other names: hide
 * goes to hideBar and a button click goes to invokeCallback with the button's id.
 */
package com.vk.im.ui.components.dialog_bar;

import android.support.annotation.UiThread;

import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarViewCallbacks;

@UiThread
public final class DialogBarForwarder implements DialogBarViewCallbacks {
    private final DialogBarPresenter presenter;
    public DialogBarForwarder(DialogBarPresenter dialogBarPresenter) {
        this.presenter = dialogBarPresenter;
    }

    @Override
    public void onHideClick() {
        // Hide goes straight to hideBar, without the cancels that onCloseClick performs.
        this.presenter.hideBar();
    }

    @Override
    public void onShown() {
        this.presenter.onShown();
    }

    @Override
    public void onCloseClick() {
        // The view's cancel of a running request: the bar's hide and button requests are dropped.
        this.presenter.cancelInvoke();
        this.presenter.cancelHide();
    }

    @Override
    public void onButtonClick(String buttonId) {
        // The button id is passed as given; matching it to an action is left to the presenter.
        this.presenter.invokeCallback(buttonId);
    }

    @Override
    public void onLinkClick(String link) {
        this.presenter.onLinkClick(link);
    }
}
