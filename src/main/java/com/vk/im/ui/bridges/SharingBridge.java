package com.vk.im.ui.bridges;

import com.vk.im.ui.forward.ShareNavigation;

/**
 * The name the app's share bridge implements {@link ShareNavigation} under.
 */
public interface SharingBridge extends ShareNavigation {
}
