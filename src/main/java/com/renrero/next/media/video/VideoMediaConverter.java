/*
 * Turns a content or file uri into a new mp4 in the output folder by running NativeEncoder at the
 * bitrate of the given VideoEncoderSettings, and returns the new file's uri. The encoder's percent
 * progress goes to the optional listener as progress out of 100. canConvert only checks that the
 * uri resolves to a path, while convert also checks that the file exists.
 */
package com.renrero.next.media.video;

import android.content.Context;
import android.net.Uri;

import com.renrero.next.media.MediaConverter;
import com.renrero.next.media.MediaConverterException;
import com.renrero.next.media.ProgressListener;
import com.vk.core.files.PathUtils;
import com.vk.media.Encodable;
import com.vk.media.encoder.NativeEncoder;
import com.vk.media.encoder.PassthroughEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Re-encodes a video file at the settings' bitrate into the output folder. A source that needs no
 * re-encoding is copied as it is.
 */
public final class VideoMediaConverter implements MediaConverter {
    private final Context context;
    private final VideoEncoderSettings settings;

    public VideoMediaConverter(Context context, VideoEncoderSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public Uri convert(Uri inputUri, File outputDir, final ProgressListener progressListener)
            throws InterruptedException, FileNotFoundException, MediaConverterException {
        // The encoder reads a File, so the uri must resolve to a real path; a null path and a
        // missing file both end as FileNotFoundException.
        String path = PathUtils.getFilePath(context, inputUri);
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException("Cannot open uri: " + inputUri);
        }
        // The name carries the current time in milliseconds, and Locale.US keeps it in ASCII
        // digits whatever the device language.
        File outputFile = new File(outputDir, String.format(Locale.US, "im-upload-video-%d.mp4", System.currentTimeMillis()));
        Encodable.EncodeSettings encodeSettings = new Encodable.EncodeSettings(new PassthroughEncoder.ProgressListener() {
            @Override
            public void onBytes(int bytes) {
            }

            @Override
            public void onProgress(int progress) {
                // The listener may be null; progress is a percent, so 40 is reported as 40 of 100.
                if (progressListener != null) {
                    progressListener.onProgress(progress, 100);
                }
            }
        });
        encodeSettings.setFiles(new File(path), outputFile);
        encodeSettings.setVideoBitRate(settings.getVideoBitrate());
        Encodable encoder = new NativeEncoder(encodeSettings);
        try {
            // A false result from encode becomes a MediaConverterException naming the source path.
            if (!encoder.encode()) {
                throw new MediaConverterException("Unable to encode " + path);
            }
        } finally {
            // The encoder is released whether encode returns or throws.
            encoder.release();
        }
        return Uri.fromFile(outputFile);
    }

    @Override
    public boolean canConvert(Uri inputUri) {
        return PathUtils.getFilePath(context, inputUri) != null;
    }
}
