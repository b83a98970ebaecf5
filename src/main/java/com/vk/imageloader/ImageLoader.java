package com.vk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images for code that needs the bitmap itself (not an image view).
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Downloads the image and decodes it no larger than about twice the size asked for; emits the bitmap or fails.
     */
    /** The image decoded no larger than about twice the largest size asked for anywhere. */
    public static Observable<Bitmap> loadBitmap(Uri uri) {
        return loadBitmap(uri, ImageSize.SIZE_160DP);
    }

    public static Observable<Bitmap> loadBitmap(Uri uri, ImageSize size) {
        return Observable.fromCallable(() -> {
            byte[] bytes;
            if ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
                // A picture on the device (the gallery, the camera) is read from there.
                try (InputStream in = AppContextHolder.context.getContentResolver().openInputStream(uri)) {
                    bytes = in.readAllBytes();
                }
            } else {
                try (Response response = Network.getClient().newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + uri);
                    }
                    bytes = response.body().bytes();
                }
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (longer / options.inSampleSize > size.getSize() * 2) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        });
    }

    /** Starts loading the image into the pipeline's memory cache, so that it shows at once later. */
    public static void prefetch(String url) {
        Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(url), null);
    }

    /** The same, for an image that will show at the given size; a missing address loads nothing. */
    public static void prefetch(String url, ImageSize size) {
        if (url != null) {
            prefetch(url);
        }
    }

    /** Whether the image is in the pipeline's memory cache. */
    public static boolean isCached(String url) {
        return Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url));
    }
}
