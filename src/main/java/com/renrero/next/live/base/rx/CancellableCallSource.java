/*
 * Ties an OkHttp call and its response to an RxJava subscription, so that disposing the
 * subscription closes the response and cancels the call. Subclasses store both in the protected
 * fields, and whatever is stored when disposal happens gets released.
 */
package com.renrero.next.live.base.rx;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import okhttp3.Call;
import okhttp3.Response;

public class CancellableCallSource<T> implements ObservableOnSubscribe<T> {
    protected Call call;
    protected Response response;

    /**
     * Closes the response before cancelling the call and nulls each field, so a second run finds
     * nothing to release; any exception from either step is swallowed.
     */
    protected final void cancelRequests() {
        try {
            if (response != null) {
                response.close();
                response = null;
            }
            if (call != null) {
                call.cancel();
                call = null;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        // The callback's cancel() releases whatever call and response are stored at the moment it runs.
        emitter.setCancellable(new Cancellable() {
            @Override
            public final void cancel() throws Exception {
                cancelRequests();
            }
        });
    }
}
