package com.vk.common.links.exceptions

/**
 * Opening a link was given up (its request disposed): nothing went wrong, so nothing is shown.
 */
class DisposableException : Exception()
