/*
 * Runs the combined search execute method and flattens its answer into one list. The list holds a
 * recent-profiles block, one item per hint and an optional suggested query. When the query looks
 * like a profile link or handle, a link item is placed first.
 */
package com.vk.api.search

import com.vk.common.list.ListItem
import com.vk.dto.discover.search.SearchLinkItem
import com.vk.dto.discover.search.SearchProfileItem
import com.vk.dto.discover.search.SearchProfileListItem
import com.vk.stats.StatsHelper
import com.renrero.next.data.VKList
import org.json.JSONObject
import java.util.regex.Matcher
import java.util.regex.Pattern

class SearchAllRequest(private val query: String?, count: Int, offset: Int) : SearchRequest("execute.searchAll", query, count, offset) {

    override fun parseResponse(json: JSONObject): VKList<ListItem> {
        return parseSearchAll(json)
    }

    private fun parseSearchAll(json: JSONObject): VKList<ListItem> {
        val result = VKList<ListItem>()
        val response = json.optJSONObject("response")

        val recent = parseProfiles(response, "recent", true)
        if (recent != null && recent.size > 0) {
            result += SearchProfileListItem(ArrayList(recent), StatsHelper.recentsRef())
        }

        val hints = parseProfiles(response, "hints", true)
        // Each hint gets the empty-query stats ref only when the query is exactly empty, and a
        // null query gets the search ref.
        hints?.run { result += map { SearchProfileItem(it, if ("" == query) StatsHelper.emptyQueryRef() else StatsHelper.searchRef()) } }

        // The total comes from hints.count and falls back to 0 when the response or hints object
        // is missing.
        result.setTotal(response?.optJSONObject("hints")?.optInt("count") ?: 0)

        parseSuggestion(response, "hints")?.run {
            result += this
        }

        // пробуем распарсить поисковый запрос как id, ссылку
        if (!query.isNullOrEmpty()) {
            try {
                // The link pattern is matched against the lowercased query, but the item keeps the
                // original text. Anything thrown while matching is swallowed, so the parsed
                // results are still returned.
                var pattern = Pattern.compile("^(?:(http|https)://)?((?:vk\\.com|vkontakte\\.ru|" + "new\\.vk\\.com)/)([a-zA-Z0-9_\\.\\?=&%-]+)$")
                var matcher: Matcher = pattern.matcher(query!!.lowercase())

                if (matcher.matches()) {
                    result.add(0, SearchLinkItem(query))
                } else {
                    // A handle such as @example or /example becomes the link item vk.com/example.
                    pattern = Pattern.compile("^(?:@|/)([a-zA-Z0-9_\\.-]+)$")
                    matcher = pattern.matcher(query)

                    if (matcher.matches()) {
                        val groupOrUserId = matcher.group(1)
                        result.add(0, SearchLinkItem("vk.com/$groupOrUserId"))
                    }
                }

            } catch (ignored: Exception) {
            }

        }
        return result
    }
}
