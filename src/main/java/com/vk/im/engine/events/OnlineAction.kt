package com.vk.im.engine.events

import com.vk.im.engine.models.Weight

/**
 * Members changed: how many, and the weight they now have
 */
class OnlineAction(changerTag: Any?, val weight: Weight, val count: Int) : EngineEvent(changerTag)
