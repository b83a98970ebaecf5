package com.vk.profile.ui.community.adresses

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.dto.profile.Address

/**
 * Takes the user from a community's map card to its address: the address opens in the device's
 * map app, marked with its title; an address not shown on the map is looked up there by its text.
 */
class AddressesRouter private constructor(private val address: Address, private val showOnMap: Boolean) {

    fun show(context: Context) {
        val point = "${address.latitude},${address.longitude}"
        val uri = if (showOnMap) "geo:$point?q=" + Uri.encode("$point(${address.title})") else "geo:0,0?q=" + Uri.encode(address.address)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The community's id and picture name the card it comes from; the map app needs the address alone. */
    class Builder(groupId: Int, photo: String?, private val address: Address) {
        private var showOnMap = true

        fun setShowOnMap(show: Boolean) = apply { showOnMap = show }

        fun build() = AddressesRouter(address, showOnMap)

        fun show(context: Context) = build().show(context)
    }
}
