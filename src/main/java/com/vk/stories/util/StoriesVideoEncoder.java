package com.vk.stories.util;

import android.graphics.Bitmap;

import com.vk.core.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the story video renderer (the app's own encoder, which draws the overlays, mirrors,
 * crops and re-encodes on the device's codecs, is not part of this project): on its own thread it
 * writes the source video unchanged to the output file (a still picture, as a JPEG), reporting the
 * steps a render reports.
 */
public final class StoriesVideoEncoder {

    private final File outputFile;
    private volatile boolean cancelled;

    private StoriesVideoEncoder(File outputFile) {
        this.outputFile = outputFile;
    }

    /** Stops copying; the output stays as far as it got. */
    public void cancel() {
        cancelled = true;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public static StoriesVideoEncoder encode(final Parameters params, final Callback callback) {
        final File source = params.source;
        final File output = params.getOutputFile();
        final StoriesVideoEncoder encoder = new StoriesVideoEncoder(output);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
                    final long total = Math.max(1, source.length());
                    final byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    for (int n; !encoder.cancelled && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        callback.onProgress((int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                if (encoder.cancelled) {
                    callback.onError(new java.util.concurrent.CancellationException());
                    return;
                }
                callback.onSuccess(output);
            }
        }, "story-encoder").start();
        return encoder;
    }

    /** A story made of one still picture: the picture is written as the output. */
    public static StoriesVideoEncoder encode(final Parameters params, final BitmapSource source, final Callback callback) {
        final File output = params.getOutputFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                try (OutputStream out = new FileOutputStream(output)) {
                    source.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                callback.onProgress(100);
                callback.onSuccess(output);
            }
        }, "story-encoder").start();
        return new StoriesVideoEncoder(output);
    }

    /** A still picture shown for the given time (ms) as a story. */
    public static final class BitmapSource {
        final Bitmap bitmap;
        final int durationMs;

        public BitmapSource(Bitmap bitmap, int durationMs) {
            this.bitmap = bitmap;
            this.durationMs = durationMs;
        }
    }

    /** A callback that is also told which encode it follows, so that it can stop it. */
    public interface EncodeCallback extends Callback {
        void onEncodeStarted(StoriesVideoEncoder encoder);
    }

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(File file);

        void onError(Exception e);

        void onStage(int stage);
    }

    /** Stops a running save or encode. */
    public interface Cancellable {
        void cancel();
    }

    /** Follows the saving of a story to the gallery: its progress, its end, and how to stop it. */
    public abstract static class SaveListener implements EncodeCallback {
        public abstract void setCancelHandler(Cancellable cancellable);

        public abstract void onSaved(File file);

        @Override
        public void onEncodeStarted(StoriesVideoEncoder encoder) {
            setCancelHandler(encoder::cancel);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStage(int stage) {
        }

        @Override
        public void onSuccess(File file) {
            onSaved(file);
        }
    }

    public static final class Parameters implements java.io.Serializable {
        final File source;
        private File outputFile;
        private float aspectRatio;
        private boolean disableAudio;
        private int maxSize;
        private boolean mirror;
        private int overlayIndex;
        private File previewFile;

        public Parameters(File source) {
            this.source = source;
            File dir = source != null ? source.getParentFile() : AppContextHolder.context.getCacheDir();
            this.outputFile = new File(dir, "story_" + System.nanoTime() + ".mp4");
        }

        public Parameters setOutputFile(File outputFile) {
            this.outputFile = outputFile;
            return this;
        }

        public Parameters setMirrored(boolean mirrored) {
            return setMirror(mirrored);
        }

        public Parameters setKeepAudio(boolean keepAudio) {
            return setDisableAudio(!keepAudio);
        }

        public Parameters setMaxHeight(int maxHeight) {
            return setMaxSize(maxHeight);
        }

        /** The drawing layer's source, as the task registry numbers it. */
        public Parameters setDrawingSource(int key) {
            return setOverlayIndex(key);
        }

        /** The file the encode writes. */
        public File getOutputFile() {
            return outputFile;
        }

        public Parameters setAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Parameters setDisableAudio(boolean disableAudio) {
            this.disableAudio = disableAudio;
            return this;
        }

        public Parameters setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Parameters setMirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public Parameters setOverlayIndex(int overlayIndex) {
            this.overlayIndex = overlayIndex;
            return this;
        }

        public Parameters setPreviewFile(File previewFile) {
            this.previewFile = previewFile;
            return this;
        }
    }
}
