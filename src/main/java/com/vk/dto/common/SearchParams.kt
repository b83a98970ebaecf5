package com.vk.dto.common

/**
 * What a search is narrowed to: the country and city; subclasses add their own criteria. Zero means unset.
 */
open class SearchParams {
    @get:JvmName("getCountryId")
    var country: Int = noCountryId()
    @get:JvmName("getCityId")
    var city: Int = noCityId()
    /** The names shown in the title, set with the ids. */
    var countryName: String? = null
    var cityName: String? = null

    open fun <T : SearchParams> copyFrom(from: T) {
        country = from.country
        city = from.city
        countryName = from.countryName
        cityName = from.cityName
    }

    open fun reset() {
        country = noCountryId()
        city = noCityId()
        countryName = null
        cityName = null
    }

    open fun isDefault(): Boolean = country == noCountryId() && city == noCityId()

    /** The country's and the city's part of a summary title. */
    fun appendTitle(builder: TitleBuilder) {
        if (country != noCountryId()) countryName?.let { builder.add(it) }
        if (city != noCityId()) cityName?.let { builder.add(it) }
    }

    /** A summary title: its parts joined by commas. */
    class TitleBuilder {
        private val parts = ArrayList<String>()

        fun add(part: String) {
            parts.add(part)
        }

        override fun toString() = parts.joinToString(", ")
    }

    companion object {
        @JvmStatic
        fun noCountryId() = 0

        @JvmStatic
        fun noCityId() = 0
    }
}
