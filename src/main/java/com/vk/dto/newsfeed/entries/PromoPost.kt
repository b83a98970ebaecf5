/*
 * Wraps an ordinary Post as an advertising newsfeed entry. All feed state (likes, reposts, marks,
 * offset, sort index, text, owner, attachments) is read from and written to the wrapped post. Ad
 * data sits beside the post, and a Statistic.UrlStore holds tracking addresses grouped by key.
 * prepare picks the impression address out of that store and sendLoadStatistics sends the "load"
 * ones. Serialization writes the plain fields first and the store last, and the reader rebuilds
 * the entry before filling its store, in the same order.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.NewsfeedEntryInfo
import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.Owner
import com.vk.dto.common.Attachment
import com.renrero.next.data.Analytics
import com.renrero.next.statistics.Statistic
import com.renrero.next.statistics.StatisticUrl

/**
 * statistics starts empty unless one is passed in; add and the key lookups below all go to it.
 */
class PromoPost(val adsId1: Int, val adsId2: Int, val title: String, val data: String, val timeToLive: Int, val post: Post, val ageRestriction: String, val disclaimer: String, val debug: String, var dataImpression: StatisticUrl? = null, val statistics: Statistic.UrlStore = Statistic.UrlStore()) : NewsEntry(), CommentCountable, NewsfeedEntryState, NewsfeedEntryInfo, Statistic {
    /**
     * Always 0 for a promo entry.
     */
    override fun size(): Int = 0

    /** The ad's id, as the ad reports take it. */
    val adId: Int
        get() = adsId1

    override val newsType: Int
        get() = 12

    /**
     * Every override from here to owner reads or writes the wrapped post, so a change made through
     * the entry shows up on the post and the other way round.
     */
    override var sortIndex: Int
        get() = post.sortIndex
        set(index) {
            post.sortIndex = index
        }

    override val attachments: List<Attachment>?
        get() = post.attachments

    override var isMarked: Boolean
        get() = post.isMarked
        set(isNewGraffitiNotified) {
            post.isMarked = isNewGraffitiNotified
        }

    override var isPromo: Boolean
        get() = post.isPromo
        set(z) {
            post.isPromo = z
        }

    override val id: String?
        get() = post.id

    override val prefixedId: String?
        get() = post.prefixedId

    override var isReposted: Boolean
        get() = post.isReposted
        set(isHistory) {
            post.isReposted = isHistory
        }

    override var offset: Int
        get() = post.offset
        set(i) {
            post.offset = i
        }

    override val text: String?
        get() = post.text

    override var reposts: Int
        get() = post.reposts
        set(reposts) {
            post.reposts = reposts
        }

    override var isLiked: Boolean
        get() = post.isLiked
        set(isNewGraffitiNotified) {
            post.isLiked = isNewGraffitiNotified
        }

    override var likes: Int
        get() = post.likes
        set(likes) {
            post.likes = likes
        }

    override val owner: Owner?
        get() = post.owner

    override fun countByKey(s: String): Int {
        return statistics.countByKey(s)
    }

    override fun add(url: StatisticUrl) {
        statistics.add(url)
    }

    override fun getByKey(type: String): List<StatisticUrl> {
        return statistics.getByKey(type)
    }

    override fun copyFrom(other: CommentCountable) {
        CommentCountable.Copier.copy(this, other)
    }

    /**
     * Plain fields and the post come first and the statistics store is written last; CREATOR
     * relies on this order.
     */
    override fun writeTo(s: Serializer) {
        s.writeInt(adsId1)
        s.writeInt(adsId2)
        s.writeString(title)
        s.writeString(data)
        s.writeInt(timeToLive)
        s.writeParcelable(post)
        s.writeString(ageRestriction)
        s.writeString(disclaimer)
        s.writeString(debug)
        s.writeParcelable(dataImpression)
        statistics.write(s)
    }

    /**
     * Entries are equal when their wrapped posts are equal, whatever the ad fields or statistics
     * hold.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PromoPost) return false

        if (post != other.post) return false

        return true
    }

    /**
     * Run once every statistic is attached: the ad's impression address ("impression") becomes
     * dataImpression.
     */
    fun prepare() {
        // Replaces any value read from the stream: with no "impression" entries dataImpression
        // becomes null.
        dataImpression = getByKey("impression").firstOrNull()
    }

    /**
     * Passes each "load" address to Analytics.send in the store's order; with none nothing is
     * sent.
     */
    fun sendLoadStatistics() {
        getByKey("load").forEach { item -> Analytics.send(item) }
    }

    /**
     * Hashes the post alone, in line with equals.
     */
    override fun hashCode(): Int {
        return post.hashCode()
    }

    override fun toString(): String {
        return "PromoPost(adsId1=$adsId1, adsId2=$adsId2, title=$title, data=$data, timeToLive=$timeToLive, post=$post, ageRestriction=$ageRestriction, disclaimer=$disclaimer, debug=$debug, dataImpression=$dataImpression, statistics=$statistics)"
    }


    companion object {
        @JvmField val CREATOR: Serializer.Creator<PromoPost> = object : Serializer.Creator<PromoPost> {
            override fun createFromSerializer(s: Serializer): PromoPost {
                val adsId1 = s.readInt()
                val adsId2 = s.readInt()
                // These strings are non-null on the entry and writeTo always writes them, so the
                // assertions expect a stream from writeTo.
                val title = s.readString()!!
                val data = s.readString()!!
                val timeToLive = s.readInt()
                val post: Post? = s.readParcelable(Post::class.java.classLoader)
                val ageRestriction = s.readString()!!
                val disclaimer = s.readString()!!
                val debug = s.readString()!!
                val dataImpression: StatisticUrl? = s.readParcelable(StatisticUrl::class.java.classLoader)
                // Built with a fresh, empty statistics store, because the store's data comes last
                // in the stream.
                val entry = PromoPost(adsId1, adsId2, title, data, timeToLive, post!!, ageRestriction, disclaimer, debug, dataImpression)
                // Reads the store into the new entry; this must run after all the fields above so
                // the read position matches writeTo.
                entry.statistics.read(s)
                return entry
            }

            override fun newArray(size: Int): Array<PromoPost?> {
                return arrayOfNulls(size)
            }
        }
    }
}
