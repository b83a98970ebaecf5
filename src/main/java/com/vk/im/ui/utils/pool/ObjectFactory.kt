package com.vk.im.ui.utils.pool

/** Makes the objects an ObjectPool hands out when it has none free; null when it can make none. */
abstract class ObjectFactory {
    abstract fun create(): Any?
}
