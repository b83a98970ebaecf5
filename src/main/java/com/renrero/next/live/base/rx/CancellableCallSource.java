package com.renrero.next.live.base.rx;

import io.reactivex.b.f;
import io.reactivex.k;
import io.reactivex.l;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Subclasses keep the in-flight call and its response in these fields so that the registered
 * callback can release them.
 */
public class CancellableCallSource<T> implements l<T> {
    protected Call call;
    protected Response response;

    /**
     * Closes the response first, then cancels the call. Nulling each field makes a repeat call a
     * no-op. Exceptions are swallowed, so if close throws, the call is left uncancelled.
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
    public void a(k<T> emitter) throws Exception {
        // The callback's c() releases whatever call and response are stored at the moment it runs.
        emitter.a(new f() {
            @Override
            public final void c() throws Exception {
                cancelRequests();
            }
        });
    }
}
