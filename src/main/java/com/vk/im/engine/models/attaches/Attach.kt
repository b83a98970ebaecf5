/*
 * Lets an attach be written to an Android Parcel through its own stream serialization. Url,
 * summary and availability default to empty, empty and true unless a type overrides them.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import android.os.Parcelable
import com.vk.core.serialize.Serializer

/**
 * Something attached to a message
 */
interface Attach : Serializer.StreamParcelable, Parcelable {
    var localId: Int
    var syncState: AttachSyncState
    val ownerId: Int

    val url: String get() = ""

    val summary: String get() = ""

    val isAvailable: Boolean get() = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelHelper.writeToParcel(this, dest, flags)
    }

    object ParcelHelper {
        @JvmStatic
        fun writeToParcel(attach: Attach, dest: Parcel, flags: Int) {
            attach.serializeTo(Serializer.of(dest))
        }
    }
}
