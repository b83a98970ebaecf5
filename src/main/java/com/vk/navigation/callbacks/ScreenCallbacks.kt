package com.vk.navigation.callbacks

/**
 * Marks a screen that hears its host's screen events (the posting screen); the first commit names
 * no member of it.
 */
interface ScreenCallbacks
