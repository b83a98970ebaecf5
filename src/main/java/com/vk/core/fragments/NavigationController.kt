/*
 * A navigation stack's depth, and closing of one screen within it.
 */
package com.vk.core.fragments

interface NavigationController {
    val stackSize: Int
    fun closeFragment(fragment: BaseFragment2)
}
