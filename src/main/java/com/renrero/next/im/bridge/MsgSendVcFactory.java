/*
 * Builds the message-sending view controller that the IM UI asks for, as a MsgSendVc.
 */
package com.renrero.next.im.bridge;

import com.vk.im.engine.ImEngine;
import com.vk.im.ui.components.viewcontrollers.attaches.ViewController;
import com.vk.im.ui.forward.MsgSendFactory;
import com.vk.im.ui.forward.UiProvider;
import com.vk.navigation.NavigationSource;
import com.renrero.next.fragments.messages.chat.draft.MsgSendVc;

public final class MsgSendVcFactory implements MsgSendFactory {
    public static final MsgSendVcFactory INSTANCE = new MsgSendVcFactory();

    private MsgSendVcFactory() {
    }

    @Override
    public ViewController create(final ImEngine engine, final UiProvider uiProvider, final NavigationSource navigationSource, final int dialogId) {
        // Returns a new controller on every call, passing it the engine, UI provider, navigation
        // source and dialog id unchanged. Nothing is cached per dialog.
        return new MsgSendVc(engine, uiProvider, navigationSource, dialogId);
    }
}
