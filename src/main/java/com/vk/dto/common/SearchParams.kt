package com.vk.dto.common

/**
 * What a search is narrowed to: the country and city; subclasses add their own criteria. Zero means unset.
 */
open class SearchParams {
    var country: Int = noCountryId()
    var city: Int = noCityId()

    companion object {
        @JvmStatic
        fun noCountryId() = 0

        @JvmStatic
        fun noCityId() = 0
    }
}
