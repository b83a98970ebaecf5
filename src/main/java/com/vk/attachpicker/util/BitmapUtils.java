package com.vk.attachpicker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the picker and the story camera: decoding a captured picture, scaling and
 * cropping to a target size.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes JPEG bytes so that the longer side is at most maxSize, mirrored horizontally when
     * mirror is set (a front camera picture).
     */
    public static Bitmap decode(byte[] data, boolean mirror, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (Math.max(1, options.inSampleSize) * 2) >= maxSize) {
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("can't decode picture");
        }
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1f && !mirror) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -scale : scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap to exactly width x height; null for a missing bitmap.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Crops the centre of the bitmap to the aspect of width x height, scales it to that size and
     * mirrors it horizontally when mirror is set.
     */
    public static Bitmap createPreview(Bitmap bitmap, int width, int height, boolean mirror) {
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -scale : scale, scale);
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2,
                cropWidth, cropHeight, matrix, true);
    }
}
