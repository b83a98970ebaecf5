/*
 * Creates the favorite and recent stores and uses the stickers_storage preference group to decide
 * when to reset preferences or reload the stores from the server. checkVersion restores both
 * stores from their caches. saveFavoritesHash and refreshRecentIfStale compare a stored hash or
 * timestamp before asking for a refresh. clearAll wipes the preferences and disposes both stores.
 */
package com.vk.stickers.storage

import android.text.TextUtils
import com.vk.core.preference.Preference

class StickerStoreManager {
    val favoriteStore: StickerStore
    val recentStore: StickerStore

    private val prefsName = "stickers_storage"
    private val versionKey = "stickers_last_version_code"
    private val favoriteHashKey = "stickers_favorites_hash_code"
    private val recentTimestampKey = "stickers_recent_last_timestamp"
    private val lastVersionCode = 2734
    private val cacheTtlSeconds: Int

    init {
        this.favoriteStore = FavoriteStickerStore()
        this.recentStore = RecentStickerStore()
        this.cacheTtlSeconds = 21600
    }

    fun checkVersion() {
        // Stored sticker data from another version is dropped before restoring the caches
        val version = Preference.getLong(prefsName, versionKey, 0L).toInt()
        // Clearing also drops the saved favorites hash and recent timestamp, so the next hash
        // check or staleness check will refresh.
        if (version != lastVersionCode) {
            Preference.clear(prefsName)
            Preference.putLong(prefsName, versionKey, lastVersionCode.toLong())
        }

        favoriteStore.restore()
        recentStore.restore()
    }

    /**
     * The new hash is stored only in the refresh completion, so after a failed fetch the old hash
     * stays and a later call with the same hash tries again.
     */
    fun saveFavoritesHash(hash: String) {
        val existingHash = Preference.getString(prefsName, favoriteHashKey, "")
        if (!TextUtils.isEmpty(hash) && !TextUtils.equals(existingHash, hash)) {
            favoriteStore.refresh { Preference.putString(prefsName, favoriteHashKey, hash) }
        }
    }

    fun refreshRecentIfStale() {
        val lastUpdate = Preference.getLong(prefsName, recentTimestampKey, -1L)
        // The timestamp is saved in seconds but compared in milliseconds. A stored 1000 means no
        // refresh until the clock passes (1000 + 21600) * 1000 = 22,600,000 ms. The default of -1
        // gives 21,599,000 ms, so the first call refreshes.
        if (System.currentTimeMillis() > (lastUpdate + cacheTtlSeconds) * 1000) {
            recentStore.refresh { Preference.putLong(prefsName, recentTimestampKey, System.currentTimeMillis() / 1000) }
        }
    }

    /**
     * After dispose, pending requests are cancelled and items no longer follows new emissions.
     */
    fun clearAll() {
        Preference.clear(prefsName)
        favoriteStore.dispose()
        recentStore.dispose()
    }
}
