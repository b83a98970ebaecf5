package com.vk.sharing.action;

/**
 * What the sharing screen offers besides sending to dialogs.
 */
public final class ActionsInfo {
    public final boolean optionEnabled;

    private ActionsInfo(Builder builder) {
        this.optionEnabled = builder.optionEnabled;
    }

    public static final class Builder {
        private boolean optionEnabled = true;

        public Builder setOptionEnabled(boolean enabled) {
            this.optionEnabled = enabled;
            return this;
        }

        public ActionsInfo build() {
            return new ActionsInfo(this);
        }
    }
}
