package com.vk.media.utils;

import android.graphics.ImageFormat;

import com.vk.media.MediaUtils;

/**
 * Sizes of frame buffers.
 */
public final class BufferMath {

    private BufferMath() {
    }

    /** Bytes of one frame of the given size in the given image format, e.g. 640x480 NV21 gives 460800. */
    public static int getBufferSize(MediaUtils.MetaData size, int imageFormat) {
        return size.getWidth() * size.getHeight() * ImageFormat.getBitsPerPixel(imageFormat) / 8;
    }
}
