/*
 * Loads and caches the purchasable subscription behind the buy button and reports each step
 * through Callback2. loadPrice first checks device support, then reuses a cached subscription, and
 * otherwise runs a store request, asks PurchasesManager for the price of the returned item, and
 * stores the result when it is allowed. Errors become codes 1, 2 or 3 passed to onUnavailable.
 */
package com.vk.music.subscription.button

import com.renrero.next.ViewUtils
import com.renrero.next.api.store.StoreRequest
import com.renrero.next.data.PurchasesManager
import com.renrero.next.data.Subscription
import com.renrero.next.data.SubscriptionOptions
import com.renrero.next.utils.L

class SubscriptionButtonModel {
    interface Callback2 {
        fun onLoading()
        fun onUnavailable(code: Int)
        fun onPriceLoaded(price: String)
    }

    var subscription: Subscription? = null

    fun loadPrice(callback: Callback2) {
        if(!PurchasesManager.isInAppAvailable()){
            L.d("BMSBM", "Can't use in-app(device)")
            callback.onUnavailable(1)
            return
        }
        // A cached subscription answers at once, so repeat calls make no new request.
        subscription?.let {
            callback.onPriceLoaded(it.price)
            return
        }

        StoreRequest(1)
                .observe()
                .subscribe({
                    if(!it.inAppAllowed){
                        L.d("BMSBM", "Can't use in-app(server)")
                        callback.onUnavailable(2)
                        return@subscribe
                    }
                    // The map holds a single entry keyed by the item's merchant product id.
                    PurchasesManager.requestPrices(mutableMapOf<String, SubscriptionOptions.PurchaseItem>().apply {
                        put(it.merchantProductId, it)
                    }, object : PurchasesManager.PriceCallback() {
                        override fun onPriceFailed(code: Int) {
                            L.d("BMSBM", "GetPriceFailed code: $code")
                            callback.onUnavailable(3)
                        }

                        override fun onPriceResolved(item: SubscriptionOptions.PurchaseItem?) {
                            // The result goes through ViewUtils.post before it touches
                            // subscription or the callback; a resolved item that is not a
                            // Subscription produces no callback at all.
                            ViewUtils.post(Runnable {
                                val sub = item as? Subscription ?: return@Runnable
                                if(sub.isAllowed()) {
                                    subscription = sub
                                    callback.onPriceLoaded(sub.price)
                                }else {
                                    L.d("BMSBM", "Can't use in-app(Restriction)")
                                    callback.onUnavailable(2)
                                }
                            })
                        }
                    })
                }, {
                    L.d(it, "BMSBM", "Failed getSubscription request")
                    callback.onUnavailable(3)
                }, {

                }, {
                    // This fourth handler runs when the subscription starts, so onLoading comes
                    // before any result from the request.
                    callback.onLoading()
                })
    }

    companion object
}
