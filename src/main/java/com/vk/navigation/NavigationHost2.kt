package com.vk.navigation

import android.support.v4.app.Fragment

/**
 * A host whose navigation runs through the delegate it made on create; a screen inside an
 * activity (a fragment) navigates through its activity's delegate.
 */
interface NavigationHost2 {
    val navigationDelegate: NavigationDelegate<*>
        get() = getDelegateBase()

    fun getDelegateBase(): NavigationDelegate<*> = ((this as Fragment).activity as NavigationHost2).getDelegateBase()
}
