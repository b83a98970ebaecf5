package com.vk.menu

import com.renrero.next.data.ApiApplication
import io.reactivex.functions.Consumer

/**
 * Hands the menu's apps, loaded or kept, to those who watch them.
 */
object AppsLoadedConsumer : Consumer<List<ApiApplication>> {

    override fun accept(apps: List<ApiApplication>) {
        MenuAppsCache.appsSubject.onNext(apps)
    }
}
