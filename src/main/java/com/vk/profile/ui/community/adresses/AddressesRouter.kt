package com.vk.profile.ui.community.adresses

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.dto.profile.Address

/**
 * Takes the user from a community's map card to its address: the address opens in the device's
 * map app, marked with its title.
 */
class AddressesRouter private constructor(private val address: Address) {

    fun show(activity: Activity) {
        val point = "${address.latitude},${address.longitude}"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=" + Uri.encode("$point(${address.title})"))))
    }

    /** The community's id and picture name the card it comes from; the map app needs the address alone. */
    class Builder(groupId: Int, photo: String?, private val address: Address) {
        fun build() = AddressesRouter(address)

        fun show(activity: Activity) = build().show(activity)
    }
}
