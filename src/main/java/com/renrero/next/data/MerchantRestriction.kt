/*
 * Holds per-currency price limits for a merchant, built from a Serializer stream or from a JSON
 * object. serializeTo writes the map as a count followed by key/value pairs, which is the exact
 * order readMap reads back, so the two must change together. isWithinLimit checks a price in one
 * currency against the stored limits.
 */
package com.renrero.next.data

import com.vk.core.serialize.Serializer
import org.json.JSONObject

class MerchantRestriction private constructor(private val prices: MutableMap<String, Double>) : Serializer.StreamParcelableAdapter() {

    constructor(s: Serializer) : this(readMap(s))
    constructor(o: JSONObject) : this(readMapFromJson(o))

    /**
     * Writes the entry count first, then each key followed by its value; readMap depends on this
     * order.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(prices.size)
        for ((key, value) in prices) {
            s.writeString(key)
            s.writeDouble(value)
        }
    }

    /**
     * An empty map means no restriction, so any price passes. A null or unlisted currency fails,
     * and a stored 0.0 means no limit. Example: with {"USD": 500.0}, ("USD", 499.0) returns true,
     * ("USD", 501.0) returns false and ("EUR", 1.0) returns false.
     */
    fun isWithinLimit(currency: String?, priceCents: Double): Boolean {
        if (prices.isEmpty()) return true
        if (currency == null) return false
        if (!prices.containsKey(currency)) return false
        val limit = prices[currency]
        return limit == null || limit == 0.0 || priceCents <= limit
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MerchantRestriction> {
            override fun createFromSerializer(s: Serializer) = MerchantRestriction(s)
            override fun newArray(size: Int) = arrayOfNulls<MerchantRestriction>(size)
        }

        @JvmField
        val jsonCreator = object : JsonParser<MerchantRestriction> {
            override fun parse(o: JSONObject): MerchantRestriction = MerchantRestriction(o)
        }

        private fun readMap(s: Serializer): HashMap<String, Double> {
            val result = HashMap<String, Double>()
            val count = s.readInt()
            for (i in 0 until count) {
                result[s.readString()] = s.readDouble()
            }
            return result
        }

        // Every listed currency is allowed without a limit (0.0) unless max_price gives one.
        private fun readMapFromJson(obj: JSONObject): HashMap<String, Double> {
            val result = HashMap<String, Double>()
            // getJSONArray throws a JSONException when "currency" or "max_price" is absent, so
            // both keys are required.
            val jParam = obj.getJSONArray("currency")
            val nCurr = jParam.length()
            for (i in 0 until nCurr) result[jParam.getString(i)] = 0.0
            val jValue = obj.getJSONArray("max_price")
            for (i in 0 until jValue.length()) {
                // Non-object entries are skipped. A later entry for the same currency overwrites
                // an earlier one, and a currency found only in max_price is still added.
                val subObj = jValue.optJSONObject(i) ?: continue
                result[subObj.optString("currency")] = subObj.getDouble("amount")
            }
            return result
        }
    }
}
