package com.vk.navigation

/**
 * A host whose navigation runs through the delegate it made on create.
 */
interface NavigationHost2 {
    val navigationDelegate: NavigationDelegate<*>
    fun getDelegateBase(): NavigationDelegate<*>
}
