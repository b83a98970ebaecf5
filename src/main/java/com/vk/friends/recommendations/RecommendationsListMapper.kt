/*
 * Flattens the recommendations result into list items: all requests come first, then, if there are
 * others, a title row followed by the others. For example, 2 requests and 3 others give 6 items,
 * with the title at index 2.
 */
package com.vk.friends.recommendations

import com.vk.api.account.FriendsRecommendationsRequest
import com.renrero.next.R
import com.renrero.next.data.VKFromList
import io.reactivex.functions.Function

internal object RecommendationsListMapper : Function<FriendsRecommendationsRequest.Result, VKFromList<Item>> {

    override fun apply(result: FriendsRecommendationsRequest.Result): VKFromList<Item> {
        val list = VKFromList<Item>(null)
        for (profile in result.requests) {
            list.add(Item(Item.Type.REQUEST, profile = profile))
        }
        if (!result.others.isEmpty()) {
            list.add(Item(Item.Type.TITLE, title = R.string.friends_recommendations_title_other))
            for (profile in result.others) {
                list.add(Item(Item.Type.REQUEST, profile = profile))
            }
        }
        return list
    }
}
