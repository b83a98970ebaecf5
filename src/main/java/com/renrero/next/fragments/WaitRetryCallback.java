/*
 * Wraps a buy-item callback to poll while the server answers with status "wait". Each such reply
 * calls buyItem again one second later, through WaitRetryRunnable, with the attempt count raised
 * by one. Any other reply is passed to the wrapped callback, and errors go straight through.
 */
package com.renrero.next.fragments;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.GameActionResponse;

final class WaitRetryCallback implements ApiCallback {
    final ApiCallback callback;
    final String key;
    final String value;
    final HtmlGameFragment fragment;
    /**
     * Position of this request in the polling chain; each retry carries attempt + 1.
     */
    final int attempt;

    WaitRetryCallback(HtmlGameFragment fragment, int attempt, ApiCallback callback, String key, String value) {
        this.fragment = fragment;
        this.attempt = attempt;
        this.callback = callback;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void onError(VKApiExecutionException error) {
        this.callback.onError(error);
    }

    @Override
    public final void onSuccess(Object obj) {
        GameActionResponse result = (GameActionResponse) obj;
        // result.status is compared without a null check, so every response reaching this method
        // must carry a status.
        if (result.status.equals("wait")) {
            // Polling stops with a client-side error when a "wait" reply arrives with attempt
            // above 10. For example, a chain started at attempt 0 gives up on the reply to its
            // twelfth request, attempt 11.
            if (this.attempt > 10) {
                this.callback.onError(new VKApiExecutionException(1, "html_game_client", true, this.fragment.getResources().getString(R.string.error)));
                return;
            } else {
                // poll again after a second while the server is still processing
                ViewUtils.postDelayed(new WaitRetryRunnable(this, result), 1000L);
                return;
            }
        }
        // Any status other than "wait" ends the chain and goes to the wrapped callback unchanged.
        this.callback.onSuccess(result);
    }
}
