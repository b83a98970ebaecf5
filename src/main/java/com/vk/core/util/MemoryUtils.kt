package com.vk.core.util

import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Frees what the app can drop when an allocation fails: the image pipeline's memory caches, then a
 * garbage collection.
 */
object MemoryUtils {

    fun freeMemory() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches()
        }
        System.gc()
    }
}
