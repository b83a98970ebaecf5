package com.renrero.next.live.base.rx;

import io.reactivex.b.h;
import io.reactivex.j;

import java.util.concurrent.TimeUnit;

public final class RetryWithDelay implements h {
    int retryCount;
    int delayMillis;
    int maxRetries;

    // the given delay is ignored; retries always wait 5000 ms
    public RetryWithDelay(int delayMillis) {
        this(5000, -1);
    }

    /**
     * As in RetryWithFixedDelay, maxRetries is fixed at -1 whatever is passed, so retrying never
     * stops.
     */
    private RetryWithDelay(int delayMillis, int maxRetries) {
        retryCount = 0;
        this.maxRetries = -1;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object a(Object o) throws Exception {
        return ((j) o).b(new h() {
            @Override
            public final Object a(Object o) throws Exception {
                if (RetryWithDelay.this.retryCount++ >= RetryWithDelay.this.maxRetries && RetryWithDelay.this.maxRetries >= 0) {
                    // Unlike RetryWithFixedDelay, this branch passes on the received value, cast
                    // to Throwable, rather than a new Throwable.
                    return j.b((Throwable) o);
                }
                return j.b(new Object()).a(RetryWithDelay.this.delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }

}
