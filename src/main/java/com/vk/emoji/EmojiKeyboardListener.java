package com.vk.emoji;

/**
 * Told of the emoji picked on the emoji keyboard.
 */
public interface EmojiKeyboardListener {
    EmojiKeyboardListener EMPTY = emoji -> {
    };

    void onEmojiSelected(String emoji);
}
