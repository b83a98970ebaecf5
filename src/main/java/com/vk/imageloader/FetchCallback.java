/*
 * Receives the outcome of an OkHttp image request and hands it to the pipeline callback, recording
 * timings and the X-Frontend header in the shared FetchState. A successful response streams its
 * body to the consumer. An HTTP error, a transport error or an exception while handing over the
 * body becomes a failure, and a failure on a cancelled call becomes a cancellation. Failures are
 * also reported to the producer's listener when one is set, and a response body that is present is
 * closed before onResponse returns.
 */
package com.vk.imageloader;

import android.os.SystemClock;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.vk.analytics.eventtracking.VkTracker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Bridges an OkHttp call to the pipeline callback. Cancelled calls go to consumer.onCancellation() and are
 * never reported to the listener.
 */
final class FetchCallback implements Callback {

    final NetworkFetchProducer networkFetchProducer;
    final NetworkFetchProducer.FetchState fetchState;
    final NetworkFetcher.Callback consumer;

    FetchCallback(NetworkFetchProducer networkFetchProducer, NetworkFetchProducer.FetchState fetchState, NetworkFetcher.Callback consumer) {
        this.networkFetchProducer = networkFetchProducer;
        this.fetchState = fetchState;
        this.consumer = consumer;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call is reported as a cancellation rather than a failure.
        fetchState.completeTime = SystemClock.elapsedRealtime();
        if (call.isCanceled()) {
            consumer.onCancellation();
        } else {
            consumer.onFailure(e);
            if (networkFetchProducer.listener != null) {
                // Both conditions are constant false, so a transport failure reports zero for both
                // timings and zero as the HTTP code.
                int timeSinceSubmit = false ? (int) (fetchState.completeTime - fetchState.submitTime) : 0;
                int timeSinceFetch = false ? (int) (fetchState.completeTime - fetchState.responseTime) : 0;
                networkFetchProducer.listener.onFetchFinished(call.request().url().toString(), timeSinceSubmit, timeSinceFetch, 0, e, false, NetworkFetchProducer.isLargeImage(fetchState));
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // responseTime marks when the headers arrived; onFetchCompletion later measures the fetch
        // time from it.
        fetchState.responseTime = SystemClock.elapsedRealtime();
        // Null when the header is absent; it is kept for the listener call in onFetchCompletion.
        fetchState.frontendHeader = response.header("X-Frontend");

        ResponseBody body = response.body();

        try {
            if (!response.isSuccessful()) {
                Exception ex = new IOException("Unexpected HTTP code " + response);
                fetchState.completeTime = SystemClock.elapsedRealtime();
                if (call.isCanceled()) {
                    consumer.onCancellation();
                } else {
                    consumer.onFailure(ex);
                    if (networkFetchProducer.listener != null) {
                        // Timings are in milliseconds: with submit 1000, response 1300 and
                        // complete 1305, this reports 305 and 5.
                        int timeSinceSubmit = true ? (int) (fetchState.completeTime - fetchState.submitTime) : 0;
                        int timeSinceFetch = true ? (int) (fetchState.completeTime - fetchState.responseTime) : 0;
                        networkFetchProducer.listener.onFetchFinished(call.request().url().toString(), timeSinceSubmit, timeSinceFetch, response.code(), ex, true, NetworkFetchProducer.isLargeImage(fetchState));
                    }
                }
                return;
            }

            // OkHttp gives -1 when the length is unknown, and that is passed on as 0.
            long contentLength = body.contentLength();
            if (contentLength < 0) {
                contentLength = 0;
            }
            // The consumer must read the stream before returning, because the finally block closes
            // the body right after.
            consumer.onResponse(body.byteStream(), (int) contentLength);
        } catch (Exception e) {
            fetchState.completeTime = SystemClock.elapsedRealtime();
            if (call.isCanceled()) {
                consumer.onCancellation();
                return;
            } else {
                consumer.onFailure(e);
                if (networkFetchProducer.listener != null) {
                    int timeSinceSubmit = true ? (int) (fetchState.completeTime - fetchState.submitTime) : 0;
                    int timeSinceFetch = true ? (int) (fetchState.completeTime - fetchState.responseTime) : 0;
                    networkFetchProducer.listener.onFetchFinished(call.request().url().toString(), timeSinceSubmit, timeSinceFetch, response.code(), e, true, NetworkFetchProducer.isLargeImage(fetchState));
                }
            }
        } catch (Throwable t) {
            VkTracker.INSTANCE.logException(t);
            consumer.onFailure(t);
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception closeException) {
                    FLog.e("OkHttpNetworkFetchProducer", "Exception when closing response body", closeException);
                }
            }
        }

    }
}
