/*
 * Handles a failed API call for the import fragment: every error is logged, and only VK API
 * execution errors are shown to the user through the fragment's activity.
 */
package com.vk.friends.recommendations

import com.vk.api.base.ApiErrors
import com.vk.im.api.exceptions.VKApiExecutionException
import com.renrero.next.utils.L
import io.reactivex.functions.Consumer

internal class ApiErrorConsumer(private val fragment: FriendsImportFragment) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        L.d(throwable)
        if (throwable is VKApiExecutionException) {
            ApiErrors.showError(fragment.activity, throwable)
        }
    }
}
