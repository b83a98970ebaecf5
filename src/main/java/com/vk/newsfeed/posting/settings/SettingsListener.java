package com.vk.newsfeed.posting.settings;

/**
 * Hears the post's settings; the first commit names no member of it.
 */
public interface SettingsListener {
}
