package com.vk.profile.adapter.counters

import com.vk.imageloader.view.MosaicImageView

/**
 * Fills a mosaic's cells with the first pictures, as many as it has cells.
 */
object MosaicLoader {
    fun load(mosaic: MosaicImageView, urls: List<String>, cells: Int) {
        for (i in 0 until minOf(cells, urls.size)) {
            mosaic.load(i, urls[i])
        }
    }
}
