/*
 * Renders a video story, then publishes it the way a photo story is published. transform runs
 * StoriesVideoEncoder on the encoder parameters and blocks the worker thread until the encoder
 * calls back. The inherited stages then ask stories.getVideoUploadServer for an address, upload
 * the rendered output file and save it with stories.save.
 */
package com.renrero.next.upload;

import com.vk.core.util.AppContextHolder;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.stories.StoriesController;
import com.vk.stories.util.StoriesVideoEncoder;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Publishes a video story: first renders it (StoriesVideoEncoder) into the file the parameters
 * name, then uploads it as a photo story is.
 */
public class VideoStoryUploadTask extends PhotoStoryUploadTask {
    private final StoriesVideoEncoder.Parameters encoderParams;

    public VideoStoryUploadTask(StoryUploadParams params, StoriesVideoEncoder.Parameters encoderParams) {
        // The task's file is the encoder's output path, fixed before rendering writes to it, so
        // upload reads whatever transform produced.
        super(AppContextHolder.context, encoderParams.getOutputFile().getPath(), params);
        this.encoderParams = encoderParams;
    }

    @Override
    protected String getUploadServerMethod() {
        return "stories.getVideoUploadServer";
    }

    /** Waits for the render; its progress is the upload's progress, and its file is handed on. */
    @Override
    public void transform() throws UploadException {
        // A latch of one lets either onSuccess or onError release the wait, and the one-slot array
        // lets the callback hand its error back to this thread.
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        StoriesVideoEncoder.encode(encoderParams, new StoriesVideoEncoder.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                // Encoder progress is reported as a percentage, from 0 to 100.
                reportProgress(progress, 100, false);
            }

            @Override
            public void onSuccess(File file) {
                StoriesController.setUploadFile(getUploadId(), file);
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                done.countDown();
            }

            @Override
            public void onStage(int stage) {
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting fails this stage instead of going on without a rendered
            // file.
            throw new UploadException("interrupted", e);
        }
        // The error is checked only after the latch opens, so a render error fails transform and
        // the upload never starts.
        if (error[0] != null) throw new UploadException("can't render the story", error[0]);
    }
}
