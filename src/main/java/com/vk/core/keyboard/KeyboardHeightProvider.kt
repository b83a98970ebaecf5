/*
 * Records the soft keyboard's bottom inset for each screen configuration, saves it in a private
 * preferences file and tells registered listeners when the keyboard opens or closes.
 * updateKeyboardHeight is the only shown method that changes this state: it keeps the last bottom,
 * caches and saves bottoms above the threshold, then notifies listeners. keyboardHeight reloads
 * saved heights into memory on first read, falling back to half the real screen width for
 * configurations never seen.
 */
package com.vk.core.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.LongSparseArray
import com.vk.core.extensions.putLongKey
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import java.util.concurrent.CopyOnWriteArrayList

object KeyboardHeightProvider {
    /**
     * Bottoms at or below 100 dp count as a closed keyboard.
     */
    private val threshold = Screen.dp(100)
    private val heightsByConfig = LongSparseArray<Int>()
    private val preferences by lazy {
        AppContextHolder.context.getSharedPreferences("keyboard", Context.MODE_PRIVATE)
    }
    private var lastBottom = 0
    private var listeners = CopyOnWriteArrayList<KeyboardListener>()

    /**
     * Debug switches of the keyboard, kept with its heights
     */
    object DebugFlags {
        @JvmStatic
        fun isSlowKeyboard() = preferences.getBoolean("slow_keyboard", false)
    }

    private fun isKeyboardOpen(bottom: Int) = bottom > threshold

    @JvmStatic
    fun addListener(listener: KeyboardListener) = listeners.add(listener)

    @JvmStatic
    fun removeListener(listener: KeyboardListener) = listeners.remove(listener)

    private fun getConfigKey() =
        (Screen.width().toLong() shl 32 or Screen.height().toLong()).run {
            shl(16) or Screen.densityDpi().toLong()
        }

    val keyboardHeight: Int
        get() {
            if (heightsByConfig.size() == 0) {
                heightsByConfig.run {
                    (preferences.all.keys).forEach { key ->
                        putLongKey(key.toLong(), preferences.getInt(key, Screen.realWidth() / 2))
                    }
                }
            }
            return heightsByConfig[getConfigKey(), Screen.realWidth() / 2]
        }

    fun updateKeyboardHeight(rect: Rect) {
        // Repeated rects with an unchanged bottom are ignored, so listeners fire only when the
        // bottom moves.
        if (lastBottom == rect.bottom) return
        lastBottom = rect.bottom
        if (isKeyboardOpen(rect.bottom)) {
            heightsByConfig.putLongKey(getConfigKey(), rect.bottom)
            // Saved under the key's decimal string, which the keyboardHeight reload parses back
            // with toLong.
            preferences.edit().putInt(getConfigKey().toString(), rect.bottom).apply()
        }

        if (isKeyboardOpen(rect.bottom))
            listeners.forEach { it.onKeyboardShown() }
        else
            listeners.forEach { it.onKeyboardHidden() }
    }

    val isKeyboardVisible
        get() = isKeyboardOpen(lastBottom)

    interface KeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

}
