/*
 * Re-encodes an image from a Uri as a JPEG file in the given output directory and returns a file
 * Uri to it. convert first reads only the image bounds. When the larger side exceeds 2500 px it
 * decodes with a sample size and then applies a final scale. It then rotates the pixels by the
 * angle getRotation finds from MediaStore or EXIF. After compressing at quality 90, it copies a
 * fixed set of EXIF tags from the source path through copyExif. canConvert depends on PathUtils
 * resolving the Uri to a file path, while convert reads the pixels through the content resolver
 * and uses that path only for EXIF.
 */
package com.renrero.next.media.image;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.vk.core.files.PathUtils;
import com.renrero.next.media.MediaConverterException;
import com.renrero.next.media.ProgressListener;
import com.renrero.next.media.MediaConverter;
import com.renrero.next.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class for converting any bitmap-image to jpeg-format, keeping part of its metadata and
 * downscaling images whose largest side exceeds 2500 px.
 */
public class JpegImageConverter implements MediaConverter {
    private static final String logTag = "a";
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Used for the content resolver and for resolving Uris to file paths.
     */
    private final Context context;
    
    public JpegImageConverter(Context context) {
        this.context = context;
    }

    /**
     * Tags copied to the output. Orientation is not among them, because the pixels are already
     * rotated and carrying it over would make viewers turn the image again.
     */
    private static final List<String> exifTags = Arrays.asList(
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_DATETIME
    );

    /**
     * Copies each listed tag the source has. Any failure, such as a source that isn't a JPEG, is
     * logged and leaves the output without tags rather than failing the conversion.
     */
    private static void copyExif(String originalPath, String newPath) {
        try {
            ExifInterface oldExif = new ExifInterface(originalPath);
            ExifInterface newExif = new ExifInterface(newPath);
            for (String attribute : exifTags) {
                if (oldExif.getAttribute(attribute) != null) {
                    newExif.setAttribute(attribute, oldExif.getAttribute(attribute));
                }
            }
            // Writes the collected tags into the already written output file.
            newExif.saveAttributes();
        } catch (Exception e) {
            L.d(logTag, "Unable to copy EXIF info. Possibly, not a jpeg-file.", e);
        }
    }

    /**
     * Returns an angle in degrees. A content Uri is first asked for its MediaStore orientation
     * column. When that yields 0 or fails, the EXIF tag of the resolved file path is mapped to 0,
     * 90, 180 or 270. EXIF values outside those four cases leave 0.
     */
    private int getRotation(Uri fileUri) {
        int orientation = 0;
        if (fileUri.getScheme().equalsIgnoreCase("content")) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
                cursor = context.getContentResolver().query(fileUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    orientation = cursor.getInt(0);
                }
            } catch (Exception e) {
                L.d(logTag, "Unable to request rotation via getContentResolver", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // A 0 here also covers a provider with no answer or a non-content Uri, so EXIF is
        // consulted; a genuine 0 from the provider only costs a second lookup.
        if (orientation == 0) {
            String path = PathUtils.getFilePath(context, fileUri);
            if (path != null) {
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (or) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            orientation = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                }  catch (Exception e) {
                    L.d(logTag, "Unable to get orientation from exif. " +
                            "Possibly, not a jpeg-file: %s", e);
                }
            }
        }
        return orientation;
    }

    /**
     * Reports progress 0 and 100 only at the start and end. Throws FileNotFoundException when the
     * Uri can't be opened, and MediaConverterException for an unknown or non-positive length or
     * undecodable bounds. The stream and descriptor opened along the way are closed in every case.
     */
    @Override
    @NonNull
    public final Uri convert(Uri inputUri, File outputDir, ProgressListener progressListener)
            throws InterruptedException, FileNotFoundException, MediaConverterException {
        if (progressListener != null) {
            progressListener.onProgress(0, 100);
        }
        // The name comes from the current time in milliseconds; Locale.US keeps the digits ASCII
        // whatever the device locale.
        String outputFileName = String.format(Locale.US, "im-upload-image-%d.jpg",
                System.currentTimeMillis());
        File outputFile = new File(outputDir, outputFileName);

        FileOutputStream stream = null;
        AssetFileDescriptor afd = null;
        // Resolved before decoding and used only for the EXIF copy at the end; null skips that
        // step.
        String origPath = PathUtils.getFilePath(context, inputUri);
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(inputUri, "r");
            if (afd == null) {
                throw new FileNotFoundException("Cannot open uri: " + inputUri);
            }
            // A length the provider reports as unknown is rejected too, not only an empty file.
            if (afd.getLength() == AssetFileDescriptor.UNKNOWN_LENGTH || afd.getLength() <= 0) {
                throw new MediaConverterException("Incorrect fileSize: " + afd.getLength());
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // size check costs no image memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new MediaConverterException(
                        "Unable to decode image (width or height is less or equal than 0): " +
                                options.outWidth + "x" + options.outHeight
                );
            }
            int w = options.outWidth;
            int h = options.outHeight;
            // The larger side decides, and a square counts as landscape.
            final boolean landscape = w >= h;
            int reqSize = 2500;
            Bitmap bitmap;
            if (landscape ? w > reqSize

                    : h > reqSize) {
                // For 4000x3000 the coefficient is 1.6 and the sample size 1, so the full image is
                // decoded and then scaled by 0.625 to 2500x1875.
                float coeff = landscape ? (float) w / reqSize : (float) h / reqSize;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                // The sample size is floored, so the decoded bitmap may still exceed 2500. A 6000 px
                // side gives coefficient 2.4, sample size 2 and 3000 px. The decoder also rounds
                // sample sizes down to a power of two, so 3 behaves like 2. The bitmap is then
                // scaled so that its larger side is exactly reqSize.
                opts.inSampleSize = (int) Math.floor(coeff);
                bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
                int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (largest > reqSize) {
                    float scale = (float) reqSize / largest;
                    // Each side is rounded and kept at least 1 px, so a very thin image doesn't
                    // collapse to zero.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                    // createScaledBitmap can hand back the same object when the size is unchanged,
                    // and recycling it then would free the bitmap still in use.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = scaled;
                }
            } else {
                //nothing to resize
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
            }
            // Rotation runs after resizing, so the matrix works on the smaller bitmap; a 90 or 270
            // degree turn swaps the output's width and height.
            int rotation = getRotation(inputUri);
            if (rotation != 0) {
                final Matrix matrix = new Matrix();
                matrix.preRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
            stream = new FileOutputStream(outputFile);
            // Every input is written as JPEG at quality 90 of 100, whatever its source format.
            bitmap.compress(compressFormat, 90, stream);
            bitmap.recycle();
            if (origPath != null) {
                // The copy runs on the finished file; a failure there is logged inside copyExif
                // and doesn't fail the conversion.
                copyExif(origPath, outputFile.getAbsolutePath());
            }
        } finally {
            // Close failures are logged, not thrown, so they never replace an exception from the
            // try block or fail a finished conversion.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    L.d(logTag, "Unable to close FileOutputStream", e);
                }
            }
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    L.d(logTag, "Unable to close AssetFileDescriptor", e);
                }
            }
        }
        if (progressListener != null) {
            progressListener.onProgress(100, 100);
        }
        // The result is always a file Uri, even when the input was a content Uri.
        return Uri.parse("file://" + outputFile.getAbsolutePath());
    }

    /**
     * Accepts only Uris that PathUtils can map to a local path, although convert opens the Uri
     * through the content resolver.
     */
    @Override
    public final boolean canConvert(Uri inputUri) {
        return PathUtils.getFilePath(context, inputUri) != null;
    }
}
