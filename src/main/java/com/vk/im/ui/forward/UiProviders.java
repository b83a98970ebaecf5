package com.vk.im.ui.forward;

/**
 * Holds the app's {@link UiProvider}, set once when the app starts its IM part.
 */
public final class UiProviders {
    private static volatile UiProvider provider;

    private UiProviders() {
    }

    public static void set(UiProvider uiProvider) {
        provider = uiProvider;
    }

    public static UiProvider get() {
        return provider;
    }
}
