/*
 * Wraps one ConvertStrategy.convert call, with its uri, source file and listener fixed at
 * construction, so the conversion can be handed to anything that runs a Callable. call returns
 * whatever convert returns and lets its exceptions propagate.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.upload.encode;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.vk.im.engine.internal.UploadListener;
import com.vk.im.engine.models.ConvertStrategy;

import java.io.File;
import java.util.concurrent.Callable;

final class EncodeCallable implements Callable {
    private final Uri uri;
    private final File srcFile;
    private final ConvertStrategy encoder;
    private final UploadListener listener;

    EncodeCallable(Uri uri, File srcFile, ConvertStrategy encoder,
            UploadListener listener) {
        this.uri = uri;
        this.srcFile = srcFile;
        this.encoder = encoder;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final Object call() throws Exception {
        return encoder.convert(uri, srcFile, listener);
    }

}
