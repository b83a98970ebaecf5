package com.renrero.next.live.base.rx;

import io.reactivex.b.h;
import io.reactivex.j;

import java.util.concurrent.TimeUnit;

public final class RetryWithFixedDelay implements h {
    int retryCount;
    int delayMillis;
    int maxRetries;

    public RetryWithFixedDelay(int delayMillis) {
        this(delayMillis, -1);
    }

    /**
     * maxRetries is always set to -1, whatever is passed. The give-up branch below is therefore
     * never taken, and retries repeat without limit.
     */
    private RetryWithFixedDelay(int delayMillis, int maxRetries) {
        retryCount = 0;
        this.maxRetries = -1;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object a(Object o) throws Exception {
        return ((j) o).b(new h() {
            @Override
            public final Object a(Object o) throws Exception {
                // retryCount is compared before it is incremented. With maxRetries 2, counts 0 and
                // 1 would wait delayMillis and count 2 would take the Throwable branch.
                return retryCount++ >= maxRetries && maxRetries >= 0 ? j.b(new Throwable()) : j.b(new Object()).a(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }

}
