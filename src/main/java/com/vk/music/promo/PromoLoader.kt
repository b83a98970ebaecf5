/*
 * Loads friends' profiles for the plan list and reports the result to a Listener. The request is
 * sent only when the account has no music subscription at construction time; otherwise the
 * listener is never called. The subscription state is read once, so later changes are not seen.
 */
package com.vk.music.promo

import com.vk.api.execute.FriendsGetFeatureUsersRequest
import com.renrero.next.UserProfile
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.VKList
import io.reactivex.functions.Consumer

class PromoLoader {

    private val isFree = AuthManager.getCurrent().hasMusicSubscription()

    fun loadProfiles(listener: Listener) {
        if (!isFree) FriendsGetFeatureUsersRequest.create().observeDefault().subscribe(SuccessHandler(listener), ErrorHandler(listener))
    }

    interface Listener {
        fun onLoaded(profiles: VKList<UserProfile>)

        fun onEmpty()
    }

    private class ErrorHandler internal constructor(private val listener: Listener) : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            listener.onEmpty()
        }
    }

    private class SuccessHandler internal constructor(private val listener: Listener) : Consumer<VKList<UserProfile>> {

        override fun accept(arrayList: VKList<UserProfile>) {
            // Errors and empty lists both end in onEmpty, so the listener gets one of exactly two
            // outcomes.
            if (arrayList.size > 0) {
                listener.onLoaded(arrayList)
            } else {
                listener.onEmpty()
            }
        }
    }
}
