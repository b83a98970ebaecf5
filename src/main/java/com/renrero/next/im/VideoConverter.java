/*
 * Video conversion strategy for the IM engine, re-encoding through VideoMediaConverter with the
 * default encoder settings. shouldConvert combines a user preference, the converter's own check
 * and a server experiment to decide whether to re-encode. convert runs the conversion and reports
 * progress to the upload listener. If conversion fails but the source file can still be resolved,
 * convert returns the original uri unchanged.
 */
package com.renrero.next.im;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.vk.core.util.NetworkState;
import com.vk.dto.account.experiment.Experiment;
import com.vk.dto.account.experiment.VideoConversionExperiment;
import com.vk.im.engine.exceptions.FileConversionException;
import com.vk.im.engine.internal.UploadListener;
import com.vk.im.engine.models.ConvertStrategy;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.media.MediaConverter;
import com.renrero.next.media.MediaConverterException;
import com.renrero.next.media.ProgressListener;
import com.renrero.next.media.video.VideoEncoderSettings;
import com.renrero.next.media.video.VideoMediaConverter;

import java.io.File;
import java.io.FileNotFoundException;

public final class VideoConverter implements ConvertStrategy {
    private final Context context;
    private final MediaConverter converter;

    VideoConverter(final Context context) {
        this.context = context;
        this.converter = new VideoMediaConverter(context, VideoEncoderSettings.DEFAULT);
    }

    @Override
    @NonNull
    public final Uri convert(final Uri uri, final File tempFile, final UploadListener listener) throws InterruptedException, FileNotFoundException, FileConversionException {
        // No wrapper is made for a null listener. The converter's maxValue is not forwarded; 100
        // is always passed as the maximum.
        final ProgressListener l = listener != null ? new ProgressListener() {
            @Override
            public final void onProgress(final int currentProgress, final int maxValue) {
                listener.onProgress(currentProgress, 100);
            }
        } : null;
        try {
            return this.converter.convert(uri, tempFile, l);
        } catch (final MediaConverterException e) {
            final File file = com.vk.core.files.FileHelper.getFile(this.context, uri);
            if (file == null) {
                throw (FileNotFoundException) (new java.io.FileNotFoundException());
            }
            return uri;
        }
    }

    @Override
    public final boolean shouldConvert(final Uri uri) {
        // Compression is on unless the user has turned the preference off.
        final boolean compressVideos = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("compressVideos", true);
        final boolean shouldConvert = this.converter.shouldConvert(uri);
        final VideoConversionExperiment experiment = (VideoConversionExperiment) AuthManager.getInstance().getExperiments()
                .get(Experiment.Type.VIDEO_COMPRESSION_EXPERIMENT);
        boolean skipConversion;
        // An absent experiment or one with no type never skips. CONVERSION_OFF always skips,
        // CONVERSION_OFF_FOR_WIFI skips only when the network type is 1, and other types never
        // skip.
        if (experiment != null && experiment.getConversionType() != null) {
            switch (experiment.getConversionType()) {
                case CONVERSION_OFF:
                    skipConversion = true;
                    break;
                case CONVERSION_OFF_FOR_WIFI:
                    skipConversion = NetworkState.INSTANCE.getNetworkType() == 1;
                    break;
                default:
                    skipConversion = false;
                    break;
            }
        } else {
            skipConversion = false;
        }
        // All three must allow it; for example, with the preference off the result is false
        // whatever the experiment says.
        if (skipConversion || !compressVideos || !shouldConvert) {
            return false;
        } else {
            return true;
        }
    }
}
