/*
 * Keeps a payment card's id and title, read from JSON or from a Serializer stream in the order
 * serializeTo writes them.
 */
package com.vk.dto.money

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** A bank card the user pays money transfers with. */
class MoneyCard(val id: String, val title: String) : Serializer.StreamParcelableAdapter() {

    constructor(json: JSONObject) : this(json.optString("id"), json.optString("title"))

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyCard> {
            // A null id read back throws here, while a missing title becomes an empty string.
            override fun createFromSerializer(s: Serializer) = MoneyCard(s.readString()!!, s.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<MoneyCard>(size)
        }
    }
}
