package com.vk.dto.discover

import android.graphics.RectF
import com.vk.discover.DiscoverLayoutParams
import com.vk.dto.common.Attachment
import com.vk.dto.common.Image
import com.vk.dto.common.VerifyInfo
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.stories.model.StoriesContainer

/**
 * One block of the discover feed: its title, the entry it shows (a post, grouped news ...), hashtags or an info card,
 * how it lays out, the address a tap opens and the code its analytics events carry.
 */
class DiscoverItem(
        val title: String? = null,
        val entry: NewsEntry? = null,
        val trackCode: String? = null,
        val layoutParams: DiscoverLayoutParams = DiscoverLayoutParams(),
        val tags: List<HashTag>? = null,
        val info: Info? = null,
        val action: String? = null,
        val mediaType: Image.ConvertToImage.Type? = null,
        val duration: String? = null,
        val isAd: Boolean = false,
        val stories: ArrayList<StoriesContainer> = ArrayList(),
        /** The picture a media card shows. */
        val image: Image? = null,
        /** The part of the picture the card shows (fractions of it); null shows its middle. */
        val imageCrop: RectF? = null,
        /** The user hid the item: its card says so. */
        val isHidden: Boolean = false,
        /** Where the item is shown, sent with its like. */
        val ref: String? = null,
        /** The author's photo, the card's text (its suffix ellipsized at the end or not) and verification. */
        val photo: String? = null,
        val text: CharSequence? = null,
        val ellipsizeMode: Boolean = true,
        val verifyInfo: VerifyInfo = VerifyInfo(),
        /** The comments line a post card shows, and the count that picks its plural. */
        val commentsText: String? = null,
        val commentsCount: Int = 0,
        /** The video or GIF a card plays, and the kind of card. */
        val attachment: Attachment? = null,
        val template: Template? = null) {

    /** What a post card shows above its text. */
    enum class ContentType { IMAGE, VIDEO, GIF, NONE }

    enum class Template { LIVE }

    /** The links of a grouped news block. */
    val newsList: List<LatestNewsItem>?
        get() = (entry as? LatestNews)?.items

    /** A card of text over a picture, with a small picture in its middle. */
    class Info(val title: String?, val description: String?, val textColor: Int, val image: Image?, val centerImage: Image)
}
