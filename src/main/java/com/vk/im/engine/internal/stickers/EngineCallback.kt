package com.vk.im.engine.internal.stickers

import android.content.res.Resources
import com.vk.im.engine.models.Sticker
import io.reactivex.Observable

/**
 * Loads the animation of a sticker, giving its json to cb, or null when it has none
 */
interface EngineCallback {
    fun loadAnimation(sticker: Sticker, resources: Resources, cb: (String?) -> Unit): Observable<*>
}
