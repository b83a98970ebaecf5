package com.vk.navigation

/**
 * A screen that navigation reaches and moves within (the feed's filter side); it asks nothing of
 * its own beyond the list it is.
 */
interface Navigable
