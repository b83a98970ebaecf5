package com.vk.im.ui.utils.writebar;

/**
 * What the text field of a message asks of its screen about mentions.
 */
public interface WriteBarListener {
    /**
     * The text before the cursor is "@" and a query; false refuses it.
     */
    boolean onMentionQuery(String query);

    void onMentionsClosed();

    boolean isMentionsShown();
}
