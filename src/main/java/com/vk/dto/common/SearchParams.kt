package com.vk.dto.common

/**
 * What a search is narrowed to: the country and city; subclasses add their own criteria. Zero means unset.
 */
open class SearchParams {
    @get:JvmName("getCountryId")
    var country: Int = noCountryId()
    @get:JvmName("getCityId")
    var city: Int = noCityId()

    open fun <T : SearchParams> copyFrom(from: T) {
        country = from.country
        city = from.city
    }

    open fun reset() {
        country = noCountryId()
        city = noCityId()
    }

    open fun isDefault(): Boolean = country == noCountryId() && city == noCityId()

    companion object {
        @JvmStatic
        fun noCountryId() = 0

        @JvmStatic
        fun noCityId() = 0
    }
}
