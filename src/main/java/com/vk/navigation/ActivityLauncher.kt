package com.vk.navigation

/**
 * The screen that a list's rows start activities through (its fragment): rows that open a picker
 * for a result, such as the feed's comment write bar, are handed it.
 */
interface ActivityLauncher
