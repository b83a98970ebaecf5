package com.vk.newsfeed.posting.settings;

/**
 * Hears the post's settings; the app calls no member of it.
 */
public interface SettingsListener {
}
