package com.vk.menu

import com.renrero.next.data.ApiApplication
import io.reactivex.functions.Consumer

/**
 * Hands the menu's games, loaded or kept, to those who watch them.
 */
object GamesLoadConsumer : Consumer<List<ApiApplication>> {

    override fun accept(games: List<ApiApplication>) {
        GamesMenuCache.gamesSubject.onNext(games)
    }
}
