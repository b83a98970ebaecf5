/*
 * Turns media-store album lists into GalleryState values and streams them as an Observable. A
 * cached snapshot comes first when one exists, followed by a fresh full load. load picks the
 * cached source by type code. observeAll wraps the callback-based loadAll. toGalleryData maps
 * every album to an Album of PhotoGalleryEntry wrappers, with index 0 and an empty selection map.
 */
package com.vk.photogallery

import com.vk.mediastore.AlbumEntry
import com.vk.mediastore.MediaStoreUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object GalleryLoader {

    private fun toGalleryData(data: List<AlbumEntry>) = GalleryState(
            data.map {
                Album(it.name, it.entries.map {
                    PhotoGalleryEntry(it)
                })
            },
            0,
            LinkedHashMap<Int, PhotoGalleryEntry>()
    )

    /**
     * The emitter completes right after the first callback, so the stream carries at most one
     * fresh GalleryState.
     */
    private fun observeAll(types: Int) = Observable.create<GalleryState> {
        emitter ->
        MediaStoreUtils.loadAll(types, "All") {
            emitter.onNext(GalleryLoader.toGalleryData(it))
            emitter.onComplete()
        }
    }

    /**
     * A type other than the three accepted codes throws before any Observable is built. A null or
     * empty cache skips the snapshot and returns only the fresh load.
     */
    fun load(types: Int): Observable<GalleryState> {
        val data: List<AlbumEntry>? = when (types) {
            111 -> MediaStoreUtils.getAll()
            222 -> MediaStoreUtils.getImages()
            333 -> MediaStoreUtils.getVideos()
            else -> throw IllegalArgumentException()
        }
        // Emit the already cached albums first, then the freshly loaded ones
        return if (data == null || data.isEmpty())
            observeAll(types)
        else Observable.concat(
                Observable.just(toGalleryData(data)),
                observeAll(types)
        )
                .observeOn(AndroidSchedulers.mainThread())
    }
}
