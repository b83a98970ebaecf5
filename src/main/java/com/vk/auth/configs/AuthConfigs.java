package com.vk.auth.configs;

/**
 * The account's player switches that the server may set at sign-in. The server stand-in sets
 * none, so every player keeps its defaults: primary and extended players on, secondary off.
 */
public final class AuthConfigs {
    private static final AuthConfigs instance = new AuthConfigs();

    private boolean primaryDisabled;
    private boolean secondaryEnabled;
    private boolean extendedDisabled;

    private AuthConfigs() {
    }

    public static AuthConfigs getInstance() {
        return instance;
    }

    public boolean isPrimaryDisabled() {
        return primaryDisabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public boolean isExtendedDisabled() {
        return extendedDisabled;
    }
}
