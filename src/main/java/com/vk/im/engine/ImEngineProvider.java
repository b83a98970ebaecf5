package com.vk.im.engine;

/**
 * The app's engine, {@link ImEngine#getInstance()}, under the name the screens use
 */
public final class ImEngineProvider {

    private ImEngineProvider() {
    }

    public static ImEngine get() {
        return ImEngine.getInstance();
    }

    public static ImEngine getInstance() {
        return ImEngine.getInstance();
    }
}
