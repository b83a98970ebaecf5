package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.statistics.Statistic
import com.renrero.next.statistics.StatisticUrl
import org.json.JSONArray
import org.json.JSONObject

/**
 * An ad in the feed. No ad service answers here, so the feed gets none; its type is a number that
 * no other entry takes.
 */
class ShitAttachment : NewsEntry() {
    override val newsType: Int
        get() = 13

    /** The ad's cards, or else its picture or video: none without an ad service. */
    val cards: List<Card>? = null
    val photo: PhotoAttachment? = null
    val video: VideoAttachment? = null

    /** The ad's debug page: none without an ad service. */
    val debugInfo: String? = null

    /** The ad's id: none without an ad service. */
    val adId: Int = 0

    /** The ad's texts and rating: none without an ad service. */
    fun getTitle(): String? = null

    fun getTitleSuffix(): String = ""

    fun getPhotoUrl(): String? = null

    fun getContainerTitle(): String? = null

    fun getSubtitle(): String? = null

    fun getText(): String? = null

    fun getButtonText(): String? = null

    fun getAlternateButtonText(): String? = null

    fun useAlternateButtonText(): Boolean = false

    fun getRating(): Float = 0f

    /** One card of an ad's carousel, with its picture: none without an ad service. */
    class Card {
        val photo: PhotoAttachment? = null
    }

    /** Nothing to ready: an ad without an ad service has no cards or media. */
    fun prepare() {
    }

    override fun writeTo(s: Serializer) {
    }

    companion object {
        /** No ad service here: an ad block of the feed gives no entry. */
        @JvmStatic
        fun fromJson(json: JSONObject): ShitAttachment? = null

        /**
         * Adds each statistic of an ad's array ({"type", "url"}) to the ad, under its type, with the
         * ad's ids.
         */
        @JvmStatic
        fun parseStatistics(array: JSONArray?, ad: Statistic, adsId1: Int, adsId2: Int) {
            if (array == null) return
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                ad.add(StatisticUrl(item.optString("url"), item.optString("type"), adsId1, adsId2, -1, ad))
            }
        }
    }
}
