package com.vk.im.engine.events

import com.vk.im.engine.internal.causation.Causation

/**
 * A background task of the engine failed: why
 */
class ImErrorEvent(val causation: Causation?) : EngineEvent(null)
