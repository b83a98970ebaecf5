package com.vk.im.ui.forward;

import android.content.Context;
import android.content.Intent;

/**
 * Prepares the intents that open IM screens: whether the screen that opened a chat closes when
 * the chat is left travels with the intent as "close_on_exit".
 */
public final class ForwardProvider {

    public interface IntentWrapper {
        Intent wrap(Intent intent, Context context, boolean closeOnExit);
    }

    private static final ForwardProvider instance = new ForwardProvider();

    private final IntentWrapper intentWrapper = (intent, context, closeOnExit) -> intent.putExtra("close_on_exit", closeOnExit);

    private ForwardProvider() {
    }

    public static ForwardProvider getInstance() {
        return instance;
    }

    public IntentWrapper getIntentWrapper() {
        return intentWrapper;
    }
}
