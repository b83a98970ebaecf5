package com.vk.menu

/**
 * The menu's games as the server gave them: kept on the device with the time they came, so that the menu shows the
 * kept ones until they are six hours old.
 */
object GamesResponseMapper : MenuResponseMapper("key_menu_games_list", "menu_items", "menu_items_games_v2734")
