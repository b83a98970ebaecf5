package com.vk.common.list

import com.vk.common.items.ViewType

/**
 * A row of a list that mixes kinds of rows (search results, cards, the sticker packs' bar).
 */
abstract class ListItem : ViewType()
