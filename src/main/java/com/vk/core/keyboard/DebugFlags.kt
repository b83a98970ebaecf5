package com.vk.core.keyboard

/**
 * The keyboard's debug switch as screens outside the keyboard ask for it: on, the keyboard is slow to hide, so a
 * screen hides it and waits before it opens another one (KeyboardHeightProvider.DebugFlags keeps it).
 */
object DebugFlags {
    fun isEnabled() = KeyboardHeightProvider.DebugFlags.isSlowKeyboard()
}
