package com.vk.navigation.fragments

/**
 * A screen that draws under the system bars: the activity that wraps it does not fit its content
 * inside them.
 */
interface ImmersiveFragment
