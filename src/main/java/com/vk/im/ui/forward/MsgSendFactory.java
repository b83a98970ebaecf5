package com.vk.im.ui.forward;

import com.vk.im.engine.ImEngine;
import com.vk.im.ui.components.viewcontrollers.attaches.AttachesComposer;
import com.vk.navigation.NavigationSource;

/**
 * Makes the panel messages are written and sent with.
 */
public interface MsgSendFactory {
    AttachesComposer create(ImEngine engine, UiProvider uiProvider, NavigationSource navigationSource, int dialogId);
}
