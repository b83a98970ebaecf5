package com.vk.im.engine.models

/**
 * Marks an item that happened at a time (a message, a forwarded message)
 */
interface Timestamped
