package com.renrero.next.live.events;

import com.vk.core.network.Network;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.rx.RetryWithDelay;
import com.renrero.next.live.base.rx.RetryWithFixedDelay;

import io.reactivex.b.h;
import io.reactivex.j;
import io.reactivex.l;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/**
 * Process-wide singleton. Every long-poll request is made on the one OkHttpClient it holds.
 */
public class LiveEventsRepository {
    /**
     * volatile is needed for the double-checked lock in getInstance(), so no thread sees a
     * half-built instance.
     */
    private static volatile LiveEventsRepository instance;
    final OkHttpClient client = Network.getClient();

    public static LiveEventsRepository getInstance() {
        if (instance == null) {
            synchronized (LiveEventsRepository.class) {
                if (instance == null)
                    instance = new LiveEventsRepository();
            }
        }
        return instance;
    }

    /**
     * i and i2 reach GetLongPollServer as (i2, i) but reach LiveLongPollModel as (i, i2). Keep
     * both orders if the signature changes.
     */
    public final j<LiveEventModel> loadEvents(final int i, final int i2) {
        // Step 1: Load Long Poll Server
        return j.a((Callable) new LoadLongPollServer(this, i2, i))
                .b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .c(io.reactivex.f.a_2.b())
                .f(new RetryWithDelay(5000))
                .b(new h<String, j<LiveEventModel>>() {
                    // Runs once per server string, and each run builds a new LongPollOnSubscribe
                    // from that string as its URL template.
                    @Override
                    public final j<LiveEventModel> a(final String urlTemplate) throws Exception {
                        // Step 2: Long Poll Events
                        return j.a((l) new LongPollOnSubscribe(LiveEventsRepository.this, urlTemplate, i, i2))
                                .e(new RetryWithFixedDelay(300))
                                .f(new LongPollErrorMapper(LiveEventsRepository.this))
                                .b(io.reactivex.f.a_2.b())
                                .a(io.reactivex.a.b.a_2.a())
                                .c(io.reactivex.f.a_2.b());
                    }
                })
                // Retry longpoll events
                .f(new RetryWithDelay(5000)).b(io.reactivex.f.a_2.b()).a(io.reactivex.a.b.a_2.a()).c(io.reactivex.f.a_2.b());
    }

}
