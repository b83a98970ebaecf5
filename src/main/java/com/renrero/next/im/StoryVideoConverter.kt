/*
 * Turns the asynchronous StoriesVideoEncoder into a blocking VideoConverter call. convert copies
 * the story's video parameters into an encoder configuration, starts encoding and waits on a
 * single-count latch that EncodeCallback releases on success or on error. An error recorded by the
 * callback is rethrown on the calling thread; otherwise the encoder's output file is returned as a
 * file URI.
 */
package com.renrero.next.im

import android.net.Uri
import com.vk.im.engine.models.VideoConverter
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.stories.util.StoriesVideoEncoder
import java.io.File
import java.util.concurrent.CountDownLatch

class StoryVideoConverter : VideoConverter {
    @Throws(InterruptedException::class)
    override fun convert(videoParams: AttachStory.VideoParams): Uri {
        val params = StoriesVideoEncoder.Parameters(videoParams.localFile)
            .setAspectRatio(videoParams.aspectRatio)
            .setDisableAudio(videoParams.disableAudio)
            .setMaxSize(videoParams.maxSize)
            .setMirror(videoParams.mirror)
            .setOverlayIndex(videoParams.overlayIndex)
            .setPreviewFile(videoParams.previewFile)
        val latch = CountDownLatch(1)
        val callback = EncodeCallback(latch)
        val encoder = StoriesVideoEncoder.encode(params, callback)
        // Blocks until onSuccess or onError counts down; if neither is called, the caller stays
        // blocked, and interrupting it raises InterruptedException.
        latch.await()
        callback.result?.also {
            throw it
        }
        return Uri.fromFile(encoder.outputFile)
    }

    class EncodeCallback(private val latch: CountDownLatch) : StoriesVideoEncoder.Callback {
        /**
         * Set on the encoder's callback thread before countDown and read only after await returns,
         * so the latch ordering makes the value visible to the waiting thread.
         */
        var result: Exception? = null
            private set

        override fun onStart() {}
        override fun onProgress(progress: Int) {}
        override fun onSuccess(file: File) {
            latch.countDown()
        }

        override fun onError(element: Exception) {
            result = element
            latch.countDown()
        }

        override fun onStage(stage: Int) {}
    }
}
