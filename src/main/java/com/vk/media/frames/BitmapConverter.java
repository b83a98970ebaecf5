/*
 * Builds one encoder input frame from a bitmap's pixels in a single pass. Each pixel writes one
 * luma byte. Only the top-left pixel of each 2×2 block writes chroma, so the output is a
 * quarter-resolution colour frame wrapped in a new buffer.
 */
package com.vk.media.frames;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Turns a bitmap into one raw video frame for the encoder: YUV 4:2:0, its chroma interleaved
 * (NV12, semi-planar) or in two planes (I420, planar), by the BT.601 video-range formulas.
 */
public final class BitmapConverter {
    private BitmapConverter() {
    }

    public static ByteBuffer toByteBuffer(Bitmap bitmap, boolean semiPlanar) {
        // Width and height are rounded down to even numbers so every 2×2 block is whole. For
        // example, 101×75 becomes 100×74, and the last column and row are dropped.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        // The luma plane takes frameSize bytes and each chroma plane takes a quarter of that. For
        // example, 100×74 gives 7400 + 1850 + 1850 = 11100 bytes.
        byte[] yuv = new byte[frameSize * 3 / 2];
        int uIndex = frameSize;
        // vIndex is used only by the planar layout, where the V plane starts after the
        // quarter-size U plane.
        int vIndex = frameSize + frameSize / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // BT.601 coefficients scaled by 256, with 128 added for rounding. White
                // (255,255,255) gives 56228 >> 8 = 219, and 219 + 16 = 235.
                yuv[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    byte u = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    // Semi-planar interleaves U and V through uIndex alone, while planar fills two
                    // separate planes.
                    if (semiPlanar) {
                        yuv[uIndex++] = u;
                        yuv[uIndex++] = v;
                    } else {
                        yuv[uIndex++] = u;
                        yuv[vIndex++] = v;
                    }
                }
            }
        }
        return ByteBuffer.wrap(yuv);
    }

    private static int clamp(int value) {
        // Values are clamped to 0..255 before the byte cast, which keeps the unsigned value in the
        // byte's bits.
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
