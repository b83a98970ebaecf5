package com.vk.menu

import com.renrero.next.data.ApiApplication
import io.reactivex.functions.Consumer

/**
 * Hands the menu's games, loaded anew after the menu changed, to those who watch them.
 */
object GamesRefreshConsumer : Consumer<List<ApiApplication>> {

    override fun accept(games: List<ApiApplication>) {
        GamesMenuCache.gamesSubject.onNext(games)
    }
}
