package com.vk.navigation.marker

/**
 * Marks a screen as a fragment of its own.
 */
interface FragmentMarker
