package com.vk.common.links

import android.os.Bundle
import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A link that leads out of the app, with the extra values that go with it when it is opened.
 */
class AwayLink(val url: String?, val extras: Bundle?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(url)
        s.writeBundle(extras)
    }

    companion object {
        /**
         * The link object's "away_params", as strings.
         */
        @JvmStatic
        fun parseBundle(json: JSONObject): Bundle? {
            val params = json.optJSONObject("away_params") ?: return null
            val bundle = Bundle()
            for (key in params.keys()) {
                bundle.putString(key, params.optString(key))
            }
            return bundle
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<AwayLink> {
            override fun createFromSerializer(s: Serializer) = AwayLink(s.readString(), s.readBundle(AwayLink::class.java.classLoader))

            override fun newArray(size: Int): Array<AwayLink?> = arrayOfNulls(size)
        }
    }
}
