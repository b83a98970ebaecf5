package com.vk.navigation.callbacks

/**
 * Marks a screen that takes part in the app's navigation on its own (the posting screen); the app
 * calls no member of it.
 */
interface NavigationCallbacks
