package com.vk.dto.menu

import org.json.JSONArray
import org.json.JSONObject

/**
 * The side menu as the account set it on the server: the items it shows, and the extra ones it may add
 */
class MenuResponse(val items: List<Item>, val extraItems: List<Item>) {

    /**
     * A menu item by its name ("friends", "games" ...), shown or not
     */
    class Item(val id: String, val isEnabled: Boolean)

    companion object {
        /**
         * Items come as their names or as objects with an id and is_enabled; a name alone is a shown item
         */
        @JvmStatic
        fun parse(json: JSONObject): MenuResponse =
                MenuResponse(parseItems(json.optJSONArray("menu_items")), parseItems(json.optJSONArray("extra_menu_items")))

        private fun parseItems(array: JSONArray?): List<Item> {
            if (array == null) return emptyList()
            return (0 until array.length()).map { i ->
                val item = array.optJSONObject(i)
                if (item == null) Item(array.getString(i), true) else Item(item.getString("id"), item.optBoolean("is_enabled", true))
            }
        }
    }
}
