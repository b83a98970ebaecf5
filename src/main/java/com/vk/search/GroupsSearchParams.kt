package com.vk.search

import com.vk.core.util.AppContextHolder
import com.vk.dto.common.SearchParams
import com.renrero.next.R

/**
 * The filters of a communities search: the sort, the kind of community, safe search and, for events,
 * only the coming ones, besides the country and city.
 */
class GroupsSearchParams : SearchParams() {

    /** The sort sent as groups.search's "sort"; 0 is the server's own order. */
    enum class SortType(val value: Int) {
        DEFAULT(0)
    }

    /** The kind sent as "type"; ALL sends none. */
    enum class CommunityType(val value: String) {
        ALL(""), GROUP("group"), PAGE("page"), EVENT("event")
    }

    companion object {
        @JvmStatic
        val defaultCommunityType = CommunityType.ALL

        /** The kind's name as the filters show it. */
        fun typeName(type: CommunityType): String = AppContextHolder.context.getString(when (type) {
            CommunityType.ALL -> R.string.discover_search_type_all
            CommunityType.GROUP -> R.string.discover_search_type_group
            CommunityType.PAGE -> R.string.discover_search_type_page
            CommunityType.EVENT -> R.string.discover_search_type_event
        })
        private val DEFAULT_SORT_TYPE = SortType.DEFAULT
    }

    var sortType = DEFAULT_SORT_TYPE
    var communityType = defaultCommunityType
    var isSafeSearch = false
    var isFutureEvents = false

    override fun <T : SearchParams> copyFrom(from: T) {
        super.copyFrom(from)
        val params = from as GroupsSearchParams
        sortType = params.sortType
        communityType = params.communityType
        isSafeSearch = params.isSafeSearch
        isFutureEvents = params.isFutureEvents
    }

    override fun reset() {
        super.reset()
        sortType = DEFAULT_SORT_TYPE
        communityType = defaultCommunityType
        isSafeSearch = false
        isFutureEvents = false
    }

    override fun isDefault(): Boolean {
        return super.isDefault() && sortType == DEFAULT_SORT_TYPE && communityType == defaultCommunityType
                && !isSafeSearch && !isFutureEvents
    }

    /** The chosen filters as one line (the country, the city, the kind, safe search), or null when none is chosen. */
    fun getSummary(): String? {
        if (isDefault()) return null
        val builder = TitleBuilder()
        appendTitle(builder)
        if (communityType != defaultCommunityType) builder.add(typeName(communityType))
        if (isSafeSearch) builder.add(AppContextHolder.context.getString(R.string.discover_search_safe_search))
        return builder.toString()
    }

    fun copy(): GroupsSearchParams {
        val res = GroupsSearchParams()
        res.copyFrom(this)
        return res
    }
}
