/*
 * A gallery album's name with its entries; equality compares both.
 */
package com.vk.photogallery

data class Album(val name: String, val entries: List<PhotoGalleryEntry>)
