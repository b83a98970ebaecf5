/*
 * Fetches a sticker's Lottie JSON over HTTP with the default network client and parses it into a
 * composition. The result is an Observable that does the work only once subscribed. A failed
 * response, a missing body or a parse failure reaches the subscriber as an IOException error.
 */
package com.vk.stickers.views.animation;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.vk.core.network.Network;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a sticker's animation: fetches the Lottie json at its url and parses it, cached under key.
 */
public final class VKAnimationLoader {

    private VKAnimationLoader() {
    }

    /**
     * No scheduler is set here, so the blocking execute() runs on the subscribing thread; callers
     * should subscribe off the main thread.
     */
    public static Observable<LottieComposition> load(final String url, final String key) {
        return Observable.fromCallable(new Callable<LottieComposition>() {
            @Override
            public LottieComposition call() throws Exception {
                final Request request = new Request.Builder().url(url).build();
                // Try-with-resources closes the response and its body stream after parsing,
                // including when an exception is thrown.
                try (Response response = Network.getInstance().getClient(Network.ClientType.CLIENT_DEFAULT).newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("Animation not loaded: HTTP " + response.code());
                    }
                    final LottieResult<LottieComposition> result =
                            LottieCompositionFactory.fromJsonInputStreamSync(response.body().byteStream(), key);
                    // Lottie puts parse failures in the result instead of throwing, so they are
                    // rethrown here to surface as the Observable's error.
                    if (result.getException() != null) {
                        throw new IOException(result.getException());
                    }
                    return result.getValue();
                }
            }
        });
    }
}
