package com.renrero.next.live.events;

import io.reactivex.b.h;
import io.reactivex.j;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

final class IoErrorRetry implements h {
    final LongPollErrorMapper owner;
    IoErrorRetry(LongPollErrorMapper longPollErrorMapper) {
        owner = longPollErrorMapper;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        // obj must be a Throwable. An IOException yields j.a(3000L, MILLISECONDS), and any other
        // error is passed on through j.b(th).
        Throwable th = (Throwable) obj;
        if (th instanceof IOException) {
            j.b(new Object());
            return j.a(3000L, TimeUnit.MILLISECONDS);
        } else {
            return j.b(th);
        }
    }

}
