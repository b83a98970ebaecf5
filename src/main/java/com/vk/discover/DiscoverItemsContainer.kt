package com.vk.discover

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * The discover feed as loaded so far: its items, the one the user is at, and the server's cursor
 * for the next page. The discover screens hand it on through CacheStorage ("discover_cache"), so
 * it is kept as each item's title, entry, analytics code, text, author's photo and picture.
 */
class DiscoverItemsContainer : Serializer.StreamParcelableAdapter() {

    val items = ArrayList<DiscoverItem>()
    var current: DiscoverItem? = null
    var nextFrom: String? = null
    /** When the feed was first loaded (ms), so a screen can drop it once it is too old. */
    var time = System.currentTimeMillis()

    val list: ArrayList<DiscoverItem>
        get() = items

    fun currentItem(): DiscoverItem? = current

    /** Adds a page at the end; its cursor becomes the container's. */
    fun append(page: List<DiscoverItem>, nextFrom: String?) {
        items.addAll(page)
        this.nextFrom = nextFrom
    }

    /** The entries a page's items show, in order; items without one are left out. */
    fun toEntries(page: List<DiscoverItem>): List<NewsEntry> = page.mapNotNull { it.entry }

    /** The item of that entry becomes the current one; an entry of no item changes nothing. */
    fun setCurrentEntry(entry: NewsEntry) {
        items.firstOrNull { it.entry == entry }?.let { current = it }
    }

    fun select(item: DiscoverItem) {
        current = item
    }

    /** Drops the items of that entry. */
    fun remove(entry: NewsEntry?) {
        items.removeAll { it.entry == entry }
    }

    fun clear() {
        items.clear()
        current = null
        nextFrom = null
        time = System.currentTimeMillis()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(items.size)
        for (item in items) {
            s.writeString(item.title)
            s.writeStreamParcelable(item.entry)
            s.writeString(item.trackCode)
            s.writeString(item.text?.toString())
            s.writeString(item.photo)
            s.writeStreamParcelable(item.image)
        }
        s.writeInt(items.indexOf(current))
        s.writeString(nextFrom)
        s.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DiscoverItemsContainer> {
            override fun createFromSerializer(s: Serializer): DiscoverItemsContainer {
                val container = DiscoverItemsContainer()
                repeat(s.readInt()) {
                    container.items.add(DiscoverItem(title = s.readString(),
                            entry = s.readStreamParcelable(NewsEntry::class.java.classLoader), trackCode = s.readString(),
                            text = s.readString(), photo = s.readString(), image = s.readStreamParcelable(Image::class.java.classLoader)))
                }
                container.current = container.items.getOrNull(s.readInt())
                container.nextFrom = s.readString()
                container.time = s.readLong()
                return container
            }

            override fun newArray(size: Int): Array<DiscoverItemsContainer?> = arrayOfNulls(size)
        }
    }
}
