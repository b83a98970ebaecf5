package com.vk.stories.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the story video renderer (the app's own encoder, which draws the overlays, mirrors,
 * crops and re-encodes on the device's codecs, is not part of this project): on its own thread it
 * writes the source video unchanged to the output file, reporting the steps a render reports.
 */
public final class StoriesVideoEncoder {

    private final File outputFile;

    private StoriesVideoEncoder(File outputFile) {
        this.outputFile = outputFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public static StoriesVideoEncoder encode(final Parameters params, final Callback callback) {
        final File source = params.source;
        final File output = params.getOutputFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
                    final long total = Math.max(1, source.length());
                    final byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        callback.onProgress((int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(output);
            }
        }, "story-encoder").start();
        return new StoriesVideoEncoder(output);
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
    public abstract static class SaveListener {
        public abstract void onProgress(int progress);

        public abstract void setCancelHandler(Cancellable cancellable);

        public abstract void onSaved(File file);

        public abstract void onError(Exception e);
    }

    public static final class Parameters {
        final File source;
        private final File outputFile;
        private float aspectRatio;
        private boolean disableAudio;
        private int maxSize;
        private boolean mirror;
        private int overlayIndex;
        private File previewFile;

        public Parameters(File source) {
            this.source = source;
            this.outputFile = new File(source.getParentFile(), "story_" + System.nanoTime() + ".mp4");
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
