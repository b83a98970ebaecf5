/*
 * Sends the buy-item request again for the same key and value, now with the order id from the
 * "wait" response and the next attempt number. It reuses the original callback, so the final
 * result still reaches it.
 */
package com.renrero.next.fragments;

import com.renrero.next.api.GameActionResponse;

final class WaitRetryRunnable implements Runnable {
    final WaitRetryCallback callback;
    final GameActionResponse response;

    WaitRetryRunnable(WaitRetryCallback callback, GameActionResponse gameActionResponse) {
        this.callback = callback;
        this.response = gameActionResponse;
    }

    @Override
    public final void run() {
        this.callback.fragment.buyItem(this.callback.key, this.callback.value, this.response.orderId, this.callback.attempt + 1, this.callback.callback);
    }
}
