/*
 * Prepares story media. It computes frame sizes that fit an aspect ratio inside bounds, writes
 * bitmaps, optionally with an overlay, to JPEG files, and starts video encodes. Encoding
 * parameters register the drawing frame source with StoriesController's task registry and cap
 * height at MAX_HEIGHT. The async save methods do their work on the io scheduler and deliver on
 * the main thread. Synchronous saves return null on failure and delete the partial file.
 */
package com.vk.stories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.attachpicker.util.BitmapUtils;
import com.vk.core.storage.AppStorage;
import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.stories.util.StoriesVideoEncoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public final class StoryImageUtils {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;
    /**
     * Quality for hq saves; a save with hq false writes at 100.
     */
    private static final int HQ_JPEG_QUALITY = 86;

    private final static Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Decodes to ARGB_8888. BitmapFactory.decodeFile returns null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(File is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(is.getAbsolutePath(), options);
    }

    @NonNull
    public static FrameMetadata defaultCropSize(float aspectRatio) {
        // Bounds of 1080 by 1920; for example, aspect 1.0 gives 1080 by 1080.
        return computeCropSize(aspectRatio, 1080, 1920);
    }

    @NonNull
    public static FrameMetadata cropSizeFor(float aspectRatio, int entireWidth, int entireHeight) {
        // Each bound is capped at 720 by 1280, and non-positive sizes fall back to the caps. For
        // example, 1080 by 1920 with aspect 0.5625 gives 720 by 1280.
        if (entireWidth > 0 && entireHeight > 0) {
            return computeCropSize(aspectRatio, Math.min(MAX_WIDTH, entireWidth), Math.min(MAX_HEIGHT, entireHeight));
        }
        return computeCropSize(aspectRatio, MAX_WIDTH, MAX_HEIGHT);
    }

    @NonNull
    public static StoriesVideoEncoder.Parameters buildEncodingParameters(File source, float aspectRatio, StoryDrawingFrameSource drawingEncodable) {
        // Defaults to no mirroring and keeping audio.
        return buildEncodingParameters(source, false, aspectRatio, true, drawingEncodable);
    }

    @NonNull
    public static StoriesVideoEncoder.Parameters buildEncodingParameters(File source, boolean mirror, float aspectRatio, boolean keepAudio, StoryDrawingFrameSource drawingEncodable) {
        StoriesVideoEncoder.Parameters params = new StoriesVideoEncoder.Parameters(source).setMirrored(mirror).setKeepAudio(keepAudio).setAspectRatio(aspectRatio).setMaxHeight(MAX_HEIGHT);
        // The encoder gets whatever register returns rather than the frame source object itself.
        return params.setDrawingSource(StoriesController.getTaskRegistry().register(drawingEncodable));
    }

    @NonNull
    public static Observable<File> saveBitmapAsync(final Bitmap bitmap,
                                          final Bitmap overlay,
                                          final FrameMetadata metadata) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // Unlike the next overload, this one skips resizing unless both bitmaps are
                // present and always writes to a temp file.
                return saveOverlayBitmap(bitmap, overlay, metadata);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public static Observable<File> saveBitmapAsync(final Bitmap bitmap,
                                          final Bitmap overlay,
                                          final FrameMetadata metadata,
                                          final boolean temp) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // The bitmap is always resized, even with a null overlay. If the result is null,
                // compress throws, saveBitmap returns null, and RxJava 2's fromCallable then
                // signals an error instead of emitting.
                Bitmap finalBitmap = drawOverlay(bitmap, overlay, metadata);
                return saveBitmap(finalBitmap, temp ? AppStorage.createTempFile() : AppStorage.createFile(), true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Nullable
    private static File saveBitmap(Bitmap bitmap, File destination, boolean hq) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destination);
            // Any exception deletes the destination and returns null; the stream is closed on
            // every path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, hq ? HQ_JPEG_QUALITY : 100, fos);
            return destination;
        } catch (Exception e) {
            AppStorage.deleteFile(destination);
            return null;
        } finally {
            AppStorage.StreamUtils.close(fos);
        }
    }

    @Nullable
    public static File saveBitmapToCache(Bitmap bitmap, boolean hq) {
        return saveBitmap(bitmap, AppStorage.createTempFile(), hq);
    }

    public static void encodeBitmapToVideo(Bitmap scaledBitmap, float aspectRatio, StoryDrawingFrameSource drawingEncodable, StoriesVideoEncoder.EncodeCallback callback) {
        // The parameters carry a null source file, so frames come from the BitmapSource built from
        // scaledBitmap and the value 4 * 1000.
        StoriesVideoEncoder.Parameters params = buildEncodingParameters(null, aspectRatio, drawingEncodable);
        StoriesVideoEncoder.BitmapSource source = new StoriesVideoEncoder.BitmapSource(scaledBitmap, 4 * 1000);
        callback.onEncodeStarted(StoriesVideoEncoder.encode(params, source, callback));
    }

    public static void encodeVideo(File source,
                                   boolean mirror,
                                   float aspectRatio,
                                   boolean keepAudio,
                                   StoryDrawingFrameSource drawingEncodable,
                                   StoriesVideoEncoder.EncodeCallback callback) {
        // The handle returned by encode is handed to onEncodeStarted after encode returns.
        callback.onEncodeStarted(StoriesVideoEncoder.encode(buildEncodingParameters(source, mirror, aspectRatio, keepAudio, drawingEncodable), callback));
    }

    private static FrameMetadata computeCropSize(float aspectRatio, int entireWidth, int entireHeight) {
        // Ratios within 0.001 keep the full bounds. A narrower ratio keeps full height and a wider
        // one keeps full width. With 720 by 1280 bounds, aspect 0.5 gives 640 by 1280 and aspect
        // 1.0 gives 720 by 720, and the int casts truncate.
        float entireAspectRatio = (float) entireWidth / entireHeight;
        int width;
        int height;
        if (Math.abs(aspectRatio - entireAspectRatio) < 1.0E-3F) {
            width = entireWidth;
            height = entireHeight;
        } else if (aspectRatio < entireAspectRatio) {
            width = (int) (aspectRatio * entireHeight);
            height = entireHeight;
        } else {
            width = entireWidth;
            height = (int) (entireWidth / aspectRatio);
        }
        return new FrameMetadata(width, height);
    }

    @Nullable
    private static Bitmap drawOverlay(Bitmap bitmap, Bitmap overlay, FrameMetadata metadata) {
        // The overlay is drawn at the origin at its own size, not scaled to metadata. A null
        // resize result is returned as is.
        Bitmap finalBitmap = BitmapUtils.resize(bitmap, metadata.getWidth(), metadata.getHeight());
        if (overlay != null && finalBitmap != null) {
            new Canvas(finalBitmap).drawBitmap(overlay, 0, 0, PAINT);
        }
        return finalBitmap;
    }

    @Nullable
    private static File saveOverlayBitmap(Bitmap bitmap, Bitmap overlay, FrameMetadata metadata) {
        try {
            // When either bitmap is null, bitmap is saved without resizing. Any exception becomes
            // a null result.
            Bitmap finalBitmap = overlay != null && bitmap != null ? drawOverlay(bitmap, overlay, metadata) : bitmap;
            return saveBitmap(finalBitmap, AppStorage.createTempFile(), true);
        } catch (Exception e) {
            return null;
        }
    }

}
