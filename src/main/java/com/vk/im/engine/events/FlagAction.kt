package com.vk.im.engine.events

/**
 * Something changed that the dialogs list must load again
 */
class FlagAction(changerTag: Any?) : EngineEvent(changerTag)
