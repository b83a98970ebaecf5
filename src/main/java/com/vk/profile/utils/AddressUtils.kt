package com.vk.profile.utils

import android.content.Context
import com.renrero.next.R
import com.vk.dto.profile.Address

object AddressUtils {

    /** The street address, with the nearest metro station after it where asked and known. */
    @JvmStatic
    fun formatAddress(address: Address, context: Context, withMetro: Boolean): CharSequence {
        val station = address.metroStation
        return if (withMetro && station != null) context.getString(R.string.address_with_metro, address.address, station.name) else address.address
    }
}
