package com.vk.im.engine.events

/**
 * The account's session was reset: the app checks its sign-in again
 */
class OnResetEvent(changerTag: Any? = null) : EngineEvent(changerTag)
