package com.vk.im.engine.models.attaches.upload

import com.vk.im.engine.models.attaches.AttachImage

/**
 * A saved message photo: its id, album and the photo as the server keeps it
 */
data class PhotoSaveInfo(val remoteId: Int, val albumId: Int, val image: AttachImage)
