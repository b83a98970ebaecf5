package com.vk.dto.newsfeed.entries

import android.os.Bundle
import com.vk.core.serialize.Serializer
import com.renrero.next.UserProfile

/**
 * A feed block of people the user may know (type "friends_recomm"), newsType 11: the feed shows it
 * without a post header. accountImportBlockPos is where the contacts import offer goes (-1: none),
 * nextFrom pages the block's further profiles.
 */
class FriendsRecommendations(val accountImportBlockPos: Int, val date: Long, val nextFrom: String?, val profiles: ArrayList<UserProfile>) : NewsEntry() {

    override val newsType: Int
        get() = 11

    /**
     * The profiles go in a bundle, as they are parcelable; createFromSerializer reads in this order.
     */
    override fun writeTo(s: Serializer) {
        s.writeInt(accountImportBlockPos)
        s.writeLong(date)
        s.writeString(nextFrom)
        s.writeBundle(Bundle().apply { putParcelableArrayList("profiles", profiles) })
    }

    companion object {
        @JvmField val CREATOR: Serializer.Creator<FriendsRecommendations> = object : Serializer.Creator<FriendsRecommendations> {
            override fun createFromSerializer(s: Serializer): FriendsRecommendations {
                val pos = s.readInt()
                val date = s.readLong()
                val nextFrom = s.readString()
                val profiles = s.readBundle(UserProfile::class.java.classLoader)?.getParcelableArrayList<UserProfile>("profiles")
                return FriendsRecommendations(pos, date, nextFrom, profiles ?: ArrayList())
            }

            override fun newArray(size: Int): Array<FriendsRecommendations?> = arrayOfNulls(size)
        }
    }
}
