/*
 * Each subscription runs one blocking request on the subscribing thread and streams the body into
 * the file. Progress values are emitted as bytes arrive, followed by a final item that carries the
 * file. Disposing stops the copy loop and deletes the partial file, and no terminal event is sent.
 * A failed status or a missing body ends the stream with an error.
 */
package com.vk.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file through the app's HTTP client, telling its progress (0..1) as it goes and, last,
 * the finished file.
 */
public final class RxFileDownloader {

    private RxFileDownloader() {
    }

    public static Observable<Progress> download(final String url, final File file) {
        return Observable.create(new ObservableOnSubscribe<Progress>() {
            @Override
            public void subscribe(ObservableEmitter<Progress> emitter) throws Exception {
                // execute blocks, so the subscribing thread must be one that may wait on the
                // network.
                Response response = Network.getClient().newCall(new Request.Builder().url(url).build()).execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    // The response is closed before throwing, and Observable.create passes the
                    // exception to onError.
                    throw new java.io.IOException("HTTP " + response.code() + " for " + url);
                }
                // contentLength is -1 when the server sends no length.
                long total = body.contentLength();
                long read = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // Disposal is checked on every chunk, so a cancelled download stops after at
                    // most one more 8192-byte read.
                    while ((n = in.read(buffer)) >= 0 && !emitter.isDisposed()) {
                        out.write(buffer, 0, n);
                        read += n;
                        // Progress is sent only when the length is known: with 16384 bytes, the
                        // first 8192-byte chunk emits 0.5.
                        if (total > 0) {
                            emitter.onNext(Progress.of((float) read / total));
                        }
                    }
                }
                // A cancelled download leaves no partial file behind.
                if (emitter.isDisposed()) {
                    file.delete();
                    return;
                }
                // The file item always carries value 1, so it is also the last progress step.
                emitter.onNext(Progress.ofFile(file));
                emitter.onComplete();
            }
        });
    }

    /**
     * A step of a download: a share done (value, 0..1; below 0 when unknown) or, when done, the file.
     */
    public static final class Progress {
        public final float value;
        public final File file;

        private Progress(float value, File file) {
            this.value = value;
            this.file = file;
        }

        public static Progress of(float value) {
            return new Progress(value, null);
        }

        public static Progress ofFile(File file) {
            return new Progress(1f, file);
        }

        public boolean isValid() {
            return value >= 0f;
        }

        /**
         * Only ofFile sets a file, so this marks the final item.
         */
        public boolean isDone() {
            return file != null;
        }
    }
}
