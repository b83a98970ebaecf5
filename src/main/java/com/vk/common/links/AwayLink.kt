package com.vk.common.links

import android.os.Bundle
import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** A link that leads out of the app, with the extras that go with it when it is opened. */
class AwayLink(val url: String?, val extras: Bundle?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(url)
        s.writeBundle(extras)
    }

    companion object {
        /** The extras an attachment's JSON gives its link: how it is opened ("target"). */
        @JvmStatic
        fun parseBundle(json: JSONObject): Bundle {
            val extras = Bundle()
            json.optString("target").takeIf { it.isNotEmpty() }?.let { extras.putString("target", it) }
            return extras
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<AwayLink> {
            override fun createFromSerializer(s: Serializer) = AwayLink(s.readString(), s.readBundle(AwayLink::class.java.classLoader))

            override fun newArray(size: Int): Array<AwayLink?> = arrayOfNulls(size)
        }
    }
}
