/*
 * Sends execute.getDocsWithTypes for one owner and reads its answer into a DocsResult.
 * parseResponse builds the document page from "docs", the type tabs from "types" and the upload
 * flag from "can_upload".
 */
package com.renrero.next.api.execute

import com.vk.api.base.ApiRequest
import com.vk.core.common.VkPaginationList
import com.renrero.next.api.Document
import org.json.JSONObject

/**
 * An owner's documents together with the document types they fall into (one tab each) and
 * whether the user may upload there, in one call.
 */
class DocsGetWithTypes(ownerId: Int) : ApiRequest<DocsGetWithTypes.DocsResult>("execute.getDocsWithTypes") {
    init {
        putParam("owner_id", ownerId)
    }

    class DocType(@JvmField val typeId: Int, @JvmField val name: String, @JvmField val count: Int)

    class DocsResult(@JvmField val docs: VkPaginationList<Document>, @JvmField val docTypes: List<DocType>, @JvmField val canUpload: Boolean)

    override fun parseResponse(json: JSONObject): DocsResult {
        val response = json.getJSONObject("response")
        val docsJson = response.getJSONObject("docs")
        val items = docsJson.optJSONArray("items")
        val docs = ArrayList<Document>()
        /**
         * When items is null the loop runs zero times, so the !! is reached only for an array that
         * is present.
         */
        for (i in 0 until (items?.length() ?: 0)) docs.add(Document(items!!.getJSONObject(i)))
        /**
         * count falls back to the number of items actually read.
         */
        val total = docsJson.optInt("count", docs.size)
        val types = ArrayList<DocType>()
        /**
         * A missing "types" object or items array leaves the types list empty.
         */
        val typeItems = response.optJSONObject("types")?.optJSONArray("items")
        for (i in 0 until (typeItems?.length() ?: 0)) {
            val t = typeItems!!.getJSONObject(i)
            types.add(DocType(t.getInt("id"), t.getString("name"), t.getInt("count")))
        }
        /**
         * The hasMore flag is docs.size < total. With 50 of 120 read it is true, and when all 120
         * are read it is false.
         */
        return DocsResult(VkPaginationList(docs, total, docs.size < total), types, response.optInt("can_upload") == 1)
    }
}
