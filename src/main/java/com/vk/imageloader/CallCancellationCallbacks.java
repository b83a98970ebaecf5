/*
 * Holds one call and what it needs to pick an executor, and acts only on the pipeline's
 * cancellation callback.
 */
package com.vk.imageloader;

import android.os.Looper;

import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;

import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Cancels a fetch's OkHttp call when the pipeline cancels its request; off the main thread, since
 * cancelling may touch the network.
 */
final class CallCancellationCallbacks extends BaseProducerContextCallbacks {

    private final NetworkFetchProducer networkFetchProducer;
    private final Call call;
    private final OkHttpClient client;

    CallCancellationCallbacks(NetworkFetchProducer networkFetchProducer, Call call, OkHttpClient client) {
        this.networkFetchProducer = networkFetchProducer;
        this.call = call;
        this.client = client;
    }

    @Override
    public void onCancellationRequested() {
        // Off the main thread the call is cancelled at once, on the calling thread; on the main
        // thread the cancel is handed to an executor.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            call.cancel();
        } else {
            // The producer's own executor is used when set; otherwise OkHttp's dispatcher executor
            // runs the cancel.
            Executor executor = networkFetchProducer.executor != null ? networkFetchProducer.executor : client.dispatcher().executorService();
            executor.execute(call::cancel);
        }
    }
}
