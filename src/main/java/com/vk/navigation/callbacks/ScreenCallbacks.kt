package com.vk.navigation.callbacks

/**
 * Marks a screen that hears its host's screen events (the posting screen); the app calls
 * no member of it.
 */
interface ScreenCallbacks
