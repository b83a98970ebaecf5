/*
 * Helpers for building request parameters: comma joins of strings and integers, copying only set
 * poll filter values onto an ApiRequest, and a SparseArray key check that accepts null.
 */
package com.vk.core.utils

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.core.extensions.containsKey
import com.vk.dto.common.SearchParams
import com.vk.dto.polls.PollFilterParams

object ListUtils {
    @JvmStatic
    fun joinStrings(tokens: ArrayList<String>?): String {
        if (tokens == null) return ""
        val builder = StringBuilder()
        for (token in tokens) {
            builder.append(token).append(",")
        }
        // Drops the trailing comma, so ["a", "b"] becomes "a,b"; an empty list yields "".
        return if (builder.length > 0) builder.substring(0, builder.length - 1) else ""
    }

    @JvmStatic
    fun putFilterParams(filterParams: PollFilterParams, request: ApiRequest<*>) {
        // Zero means unset, so sex and age are sent only when non-zero.
        if (filterParams.sex != 0) {
            request.putParam("sex", filterParams.sex)
        }
        if (filterParams.age != 0) {
            request.putParam("age", filterParams.age)
        }
        if (filterParams.country != SearchParams.noCountryId()) {
            request.putParam("country", filterParams.country)
            // City is nested under country, so a city without a country is never sent.
            if (filterParams.city != SearchParams.noCityId()) {
                request.putParam("city", filterParams.city)
            }
        }
    }

    @JvmStatic
    fun hasKey(array: SparseArray<*>?, adapterPosition: Int): Boolean {
        // A null array reports false.
        return array?.containsKey(adapterPosition) ?: false
    }

    @JvmStatic
    fun joinInts(ARRAY: ArrayList<Int>?): String {
        if (ARRAY == null) return ""
        val builder = StringBuilder()
        for (integer in ARRAY) {
            builder.append(integer).append(",")
        }
        // Same trailing-comma trim, so [1, 2, 3] becomes "1,2,3".
        return if (builder.length > 0) builder.substring(0, builder.length - 1) else ""
    }
}
