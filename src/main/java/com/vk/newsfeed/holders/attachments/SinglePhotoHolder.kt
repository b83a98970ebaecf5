package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup

/**
 * The photo of a feed entry that holds a single photo.
 */
class SinglePhotoHolder(parent: ViewGroup) : PhotoHolder(parent)
