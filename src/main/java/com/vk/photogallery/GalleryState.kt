/*
 * Holds the albums, the index of the shown album and the selection, keyed by entry position in the
 * current album, plus a list of positions in the order they were picked.
 */
package com.vk.photogallery

import com.vk.mediastore.MediaStoreEntry

data class GalleryState(
        var albums: List<Album> = listOf(),
        var albumPos: Int = 0,
        val selection: java.util.LinkedHashMap<Int, PhotoGalleryEntry> = java.util.LinkedHashMap()
) {
    /**
     * Not a constructor property, so copy() starts it empty while the copy shares the same
     * selection map.
     */
    private val selectionOrderList = ArrayList<Int>()

    val currentAlbum: Album
        get() = if (albumPos >= albums.size) Album("", listOf())
                else albums[albumPos]

    fun select(index: Int) {
        selection[index] = currentAlbum.entries[index]
        selectionOrderList.add(index)
    }

    fun deselect(index: Int) {
        selection.remove(index)
        selectionOrderList.remove(index)
    }

    fun isSelected(index: Int) = selection.containsKey(index)

    fun indexOfSelected(position: Int): Int = selectionOrderList.indexOf(position)

    fun copyAlbumsFrom(model: GalleryState) {
        albums = model.albums
    }

    fun getSelectedEntries(): ArrayList<MediaStoreEntry> = ArrayList(selection.values.map { it.entry })

    fun getSelectionOrder(): List<Int> = selectionOrderList
}
