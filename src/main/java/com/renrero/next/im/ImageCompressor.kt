/*
 * Adapts JpegImageConverter to the ConvertStrategy used for uploads. shouldConvert decides which
 * images go through convert: anything not detected as JPEG always does, and a JPEG does only when
 * the compressPhotos setting (default true) is on and the converter accepts it. convert wraps the
 * converter's MediaConverterException in FileConversionException and relays progress to the upload
 * listener.
 */
package com.renrero.next.im

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.preference.PreferenceManager
import com.vk.im.engine.exceptions.FileConversionException
import com.vk.im.engine.internal.UploadListener
import com.vk.im.engine.models.ConvertStrategy
import com.renrero.next.media.MediaConverterException
import com.renrero.next.media.ProgressListener
import com.renrero.next.media.image.JpegImageConverter
import java.io.File
import java.io.FileNotFoundException

class ImageCompressor(private val context: Context) : ConvertStrategy {

    private val converter = JpegImageConverter(context)

    @Throws(FileNotFoundException::class, InterruptedException::class)
    override fun convert(uri: Uri, file: File, callback: UploadListener?): Uri {
        return try {
            converter.convert(uri, file, callback?.let { ConvertProgressListener(it) })
        } catch (e: MediaConverterException) {
            throw FileConversionException(e)
        }
    }

    override fun shouldConvert(uri: Uri): Boolean {
        // Example: a PNG returns true whatever the setting is, and a JPEG with compressPhotos off
        // returns false. An unreadable URI counts as non-JPEG, so it is sent to convert.
        return !isJpeg(uri) ||
                (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    "compressPhotos",
                    true
                ) && converter.canConvert(uri))
    }

    private fun isJpeg(uri: Uri): Boolean {
        // Only the bounds are decoded, which is enough to learn the mime type
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        } catch (_: Exception) {
            return false
        }

        // A null mime type means the stream was not recognised as an image, so it counts as
        // non-JPEG.
        val type = options.outMimeType ?: return false
        return type.contains("jpeg", ignoreCase = true) || type.contains("jpg", ignoreCase = true)
    }

    private class ConvertProgressListener(private val callback: UploadListener) : ProgressListener {
        override fun onProgress(stepsDone: Int, totalSteps: Int) {
            // stepsDone is forwarded against a fixed total of 100, and totalSteps is not used.
            callback.onProgress(stepsDone, 100)
        }
    }
}
