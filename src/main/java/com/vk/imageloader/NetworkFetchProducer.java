/*
 * Fetches image bytes for the image pipeline over OkHttp and collects timings for each request.
 * fetch stamps the submit time, enqueues an uncached GET on the image-loader client and hands the
 * outcome to FetchCallback, which stamps the response time and streams the body. The pipeline then
 * calls onFetchCompletion, which stamps the completion time and reports to the optional listener.
 * getExtraMap turns the three timestamps stored on each FetchState into durations in milliseconds.
 */
package com.vk.imageloader;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.vk.core.network.Network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class NetworkFetchProducer extends BaseNetworkFetcher<NetworkFetchProducer.FetchState> {

    FetchListener listener;
    Executor executor;

    public NetworkFetchProducer() {
    }

    /**
     * True only when the request has resize options whose height exceeds ImageSize.BIG; a request
     * without resize options never counts as large.
     */
    static boolean isLargeImage(FetchState fetchState) {
        ResizeOptions resizeOptions = fetchState.getContext().getImageRequest().getResizeOptions();
        return resizeOptions != null && resizeOptions.height > ImageSize.BIG.getSize();
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return new FetchState(consumer, producerContext);
    }

    @Override
    public void onFetchCompletion(NetworkFetchProducer.FetchState fetchState, int byteSize) {
        fetchState.completeTime = SystemClock.elapsedRealtime();

        if (listener != null) {
            // Both durations are milliseconds from elapsedRealtime, cast to int.
            int timeSinceSubmit = (int) (fetchState.completeTime - fetchState.submitTime);
            int timeSinceFetch = (int) (fetchState.completeTime - fetchState.responseTime);
            listener.onFetchFinishedWithHeader(fetchState.getContext().getImageRequest().getSourceUri().toString(), timeSinceSubmit, timeSinceFetch,
                    byteSize, isLargeImage(fetchState), fetchState.frontendHeader);
        }
    }

    @Override
    public void fetch(FetchState fetchState, NetworkFetcher.Callback callback) {
        fetchState.submitTime = SystemClock.elapsedRealtime();

        Uri uri = fetchState.getUri();
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(uri.toString())
                .get()
                .build();

        final OkHttpClient client = Network.getInstance().getClient(Network.ClientType.CLIENT_IMAGE_LOADER);

        final Call call = client.newCall(request);

        // The cancellation callbacks are attached to the producer context before the call is
        // enqueued.
        fetchState.getContext().addCallbacks(new CallCancellationCallbacks(this, call, client));
        call.enqueue(new FetchCallback(this, fetchState, callback));
    }

    @Override
    public Map<String, String> getExtraMap(FetchState fetchState, int byteSize) {
        Map<String, String> extraParamsMap = new HashMap<>(4);
        // With submit 1000, response 1300 and complete 1305, this gives queue_time 300, fetch_time
        // 5 and total_time 305.
        extraParamsMap.put("queue_time", Long.toString(fetchState.responseTime - fetchState.submitTime));
        extraParamsMap.put("fetch_time", Long.toString(fetchState.completeTime - fetchState.responseTime));
        extraParamsMap.put("total_time", Long.toString(fetchState.completeTime - fetchState.submitTime));
        extraParamsMap.put("image_size", Integer.toString(byteSize));
        return extraParamsMap;
    }

    public void setListener(FetchListener listener) {
        this.listener = listener;
    }

    public static final class FetchState extends com.facebook.imagepipeline.producers.FetchState {
        /**
         * Millisecond timestamps from SystemClock.elapsedRealtime, set by fetch, by FetchCallback
         * on response, and by the completion or failure path, in that order.
         */
        public long submitTime;
        public long responseTime;
        public long completeTime;
        /**
         * Value of the X-Frontend response header, null when the header is absent.
         */
        public String frontendHeader;

        public FetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
        }
    }

    public interface FetchListener {
        void onFetchFinished(String uri, int downloadTime, int dataSize, int httpResponseCode, Exception e, boolean isCanceled, boolean isSmall);

        void onFetchFinishedWithHeader(String uri, int downloadTime, int dataSize, int httpResponseCode, boolean isSmall, String header);
    }
}
