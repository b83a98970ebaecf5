package com.vk.im.ui.components.viewcontrollers.dialog_bar;

/**
 * What the dialog bar's view tells of: its hide button, the cancel of a running request, a
 * button of the bar (by its id), a link in its text, and that the bar came into sight.
 */
public interface DialogBarViewCallbacks {
    void onHideClick();

    void onShown();

    void onCloseClick();

    void onButtonClick(String buttonId);

    void onLinkClick(String link);
}
