package com.vk.sharing.action;

/**
 * What the sharing screen offers besides sending to dialogs: the action buttons (to the own wall, to a community, to
 * a story, copying the link, sharing through another app), a text to share, and whether dialogs are offered at all.
 */
public final class ActionsInfo {
    public final boolean optionEnabled;
    public final boolean canRepost;
    public final boolean canShare;
    public final boolean canEdit;
    public final boolean internalEnabled;
    public final String text;

    private ActionsInfo(Builder builder) {
        this.optionEnabled = builder.optionEnabled;
        this.canRepost = builder.canRepost;
        this.canShare = builder.canShare;
        this.canEdit = builder.canEdit;
        this.internalEnabled = builder.internalEnabled;
        this.text = builder.text;
    }

    /** Reposting to the own wall. */
    public boolean hasRepostToWall() {
        return canRepost;
    }

    /** Reposting to a community. */
    public boolean hasRepostToCommunity() {
        return canRepost;
    }

    /** Sharing to a story: no caller offers it. */
    public boolean hasShareToStory() {
        return false;
    }

    /** Copying the link. */
    public boolean hasCopyLink() {
        return canShare;
    }

    /** Sharing the link or the text through another app. */
    public boolean hasShareExternal() {
        return canShare || text != null;
    }

    public boolean hasActions() {
        return hasRepostToWall() || hasRepostToCommunity() || hasShareToStory() || hasCopyLink() || hasShareExternal();
    }

    public static final class Builder {
        private boolean optionEnabled = true;
        private boolean canRepost;
        private boolean canShare;
        private boolean canEdit;
        private boolean internalEnabled = true;
        private String text;

        public Builder setOptionEnabled(boolean enabled) {
            this.optionEnabled = enabled;
            return this;
        }

        public Builder setCanRepost(boolean canRepost) {
            this.canRepost = canRepost;
            return this;
        }

        public Builder setCanShare(boolean canShare) {
            this.canShare = canShare;
            return this;
        }

        public Builder setCanEdit(boolean canEdit) {
            this.canEdit = canEdit;
            return this;
        }

        public Builder setInternalEnabled(boolean internalEnabled) {
            this.internalEnabled = internalEnabled;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public ActionsInfo build() {
            return new ActionsInfo(this);
        }
    }
}
