package com.vk.im.ui.forward;

/**
 * The name the app's push delegate implements {@link PushNavigation} under.
 */
public interface ImPushBridge extends PushNavigation {
}
