package com.vk.emoji;

import android.view.View;

/**
 * The emoji of texts. The app's emoji pictures are not part of it here, so an emoji stays the
 * character that the system's font draws, and a text is shown as it is.
 */
public final class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    public static EmojiManager instance() {
        return INSTANCE;
    }

    /**
     * Lets go of the emoji pictures a view shows; with none here, it holds nothing.
     */
    public static void release(View view) {
    }

    public CharSequence replaceEmoji(CharSequence text) {
        return text;
    }
}
