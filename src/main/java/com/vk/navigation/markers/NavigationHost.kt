package com.vk.navigation.markers

/**
 * Marks a builder whose screen is opened by another app's request (a web app's post box, say)
 * rather than by the app's own navigation.
 */
interface NavigationHost
