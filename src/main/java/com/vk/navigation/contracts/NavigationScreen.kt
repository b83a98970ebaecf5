package com.vk.navigation.contracts

/**
 * A screen that the navigation opens as a page of its own.
 */
interface NavigationScreen
