package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators;

/**
 * Shows and hides one view, animated or at once; InlineDialogActionsDelegate drives its list through it.
 */
public interface ViewAnimator {

    void setShown(boolean animated);

    boolean isShown();

    void setHidden(boolean animated);
}
