/*
 * Builds the live event stream for one video in two stages: a blocking fetch of a long-poll URL
 * template, then repeated polling rounds on that URL. Requests run on io threads and results
 * arrive on the Android main thread. The polling rounds send their calls through the OkHttpClient
 * held here.
 */
package com.renrero.next.live.events;

import com.vk.core.network.Network;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.rx.RetryWithDelay;
import com.renrero.next.live.base.rx.RetryWithFixedDelay;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

public class LiveEventsRepository {
    private static volatile LiveEventsRepository instance;
    /**
     * Taken once per repository; every LongPollOnSubscribe sends its calls through this client.
     */
    final OkHttpClient client = Network.getClient();

    public static LiveEventsRepository getInstance() {
        if (instance == null) {
            synchronized (LiveEventsRepository.class) {
                // Checked again under the lock so that concurrent first calls share one instance.
                if (instance == null)
                    instance = new LiveEventsRepository();
            }
        }
        return instance;
    }

    /**
     * Both ids reach GetLongPollServer and LiveLongPollModel in this order.
     */
    public final Observable<LiveEventModel> loadEvents(final int ownerId, final int videoId) {
        // Step 1: Load Long Poll Server
        return Observable.fromCallable(new LoadLongPollServer(this, videoId, ownerId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryWithDelay(5000))
                .flatMap(new Function<String, ObservableSource<LiveEventModel>>() {
                    // Runs for each template the server stage emits and creates a new
                    // LongPollOnSubscribe, so ts restarts from the template; repeatWhen reuses
                    // that one instance between rounds. A non-IOException, such as a failed reply,
                    // leaves the inner retryWhen and reaches the outer one, whose resubscription
                    // starts again at Step 1.
                    @Override
                    public final ObservableSource<LiveEventModel> apply(final String urlTemplate) throws Exception {
                        // Step 2: Long Poll Events, one round per subscription, repeated 300 ms after each
                        return Observable.create(new LongPollOnSubscribe(LiveEventsRepository.this, urlTemplate, ownerId, videoId))
                                .repeatWhen(new RetryWithFixedDelay(300))
                                .retryWhen(new LongPollErrorMapper(LiveEventsRepository.this))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .unsubscribeOn(Schedulers.io());
                    }
                })
                // Retry longpoll events
                .retryWhen(new RetryWithDelay(5000)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io());
    }

}
