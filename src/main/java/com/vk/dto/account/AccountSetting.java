/*
 * Immutable pair of an enabled flag and a text, where only the text has a getter.
 */
package com.vk.dto.account;

public final class AccountSetting {
    private final Boolean enabled;
    private final String text;

    public AccountSetting(Boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }
}
