/*
 * Builds one counter per section name on first request and keeps it in a name-keyed cache, so
 * repeated loads for a name share that counter's result; loadCounters starts those loads before
 * any binding.
 */
package com.vk.profile.adapter.counters

import android.support.annotation.DrawableRes
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory.SectionInfo
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.api.ExtendedUserProfile
import io.reactivex.Observable

class CounterManager {

    private val cache = hashMapOf<String, BaseCounter<*>>()

    fun <T> load(profile: ExtendedUserProfile, name: String): Observable<T>? {
        if (!cache.containsKey(name)) {
            val counter = when (name) {
                "audios" -> AudioCounter()
                "groups" -> GroupsCounter()
                "photos" -> PhotosCounter()
                "videos" -> VideosCounter()
                "docs" -> DocsCounter()
                "gifts" -> GiftsCounter()
                "podcasts" -> PhotoCounter()
                "market" -> MarketCounter()
                "topics" -> TopicsCounter()
                "subscriptions" -> SubscriptionsCounter()
                else -> null
            }

            if (counter != null) {
                cache[name] = counter
            }
        }

        // Unknown names are never cached, so they yield null; the cast is unchecked, so T must
        // match what the counter emits.
        return cache[name]?.load(profile) as Observable<T>?
    }

    fun clear() {
        // Afterwards the next load for any name builds a new counter and fetches again.
        cache.clear()
    }

    fun loadCounters(profile: ExtendedUserProfile, sections: ArrayList<SectionInfo>) {
        for (section in sections) {
            // Photos carried by the profile are bound without a request (see onBindViewHolder);
            // such a section is skipped here.
            if (section.name == "photos" && ProfileUtils.hasPhotos(profile)) {
                continue
            }

            // The returned stream is dropped; the call only starts the fetch so later loads find
            // it cached.
            load<Any>(profile, section.name)
        }
    }

    class ThumbTextItem(val title: String, val subtitle: String? = null)

    class ImageItem(val url: String,
                    @DrawableRes val foregroundRes: Int = 0)

    class MosaicItem(val urls: List<String>)

}
