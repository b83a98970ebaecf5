package com.renrero.next.media;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Converts a media file given by its uri into a new file in the output folder.
 */
public interface MediaConverter {
    Uri convert(Uri inputUri, File outputDir, ProgressListener progressListener)
            throws InterruptedException, FileNotFoundException, MediaConverterException;

    boolean canConvert(Uri inputUri);

    /**
     * Whether the input needs converting before upload; by default any input the converter can read.
     */
    default boolean shouldConvert(Uri inputUri) {
        return canConvert(inputUri);
    }
}
