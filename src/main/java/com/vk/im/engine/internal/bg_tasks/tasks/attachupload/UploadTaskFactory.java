/*
 * Chooses an upload task by the runtime type of the attachment, runs it and returns that task's
 * result. execute and supports check the same six attachment types, so adding a type means
 * extending both.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.UploadListener;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudioMsg;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachVideo;

/**
 * Создает загрузчик файлов для вложений
 * @see Attach
 */
public final class UploadTaskFactory implements AttachTask {
    private final ImEngine2 engine;

    public UploadTaskFactory(ImEngine2 engine) {
        this.engine = engine;
    }

    @Override
    public final UploadResult execute(Attach attach, UploadListener listener) throws Exception {
        // A new task object is made for each call, so none is reused between uploads.
        final AttachTask task;
        // Checks run in this order and the first match wins; a null attachment matches none of
        // them.
        if (attach instanceof AttachImage) {
            task = new PhotoUpload(engine, (AttachImage) attach);
        } else if (attach instanceof AttachDoc) {
            task = new DocTask(engine, (AttachDoc) attach);
        } else if (attach instanceof AttachAudioMsg) {
            task = new AudioMessageUpload(engine, (AttachAudioMsg) attach);
        } else if (attach instanceof AttachGraffiti) {
            task = new GraffitiTask(engine, (AttachGraffiti) attach);
        } else if (attach instanceof AttachStory) {
            task = new StoryUpload(engine, (AttachStory) attach);
        } else if (attach instanceof AttachVideo) {
            task = new VideoTask(engine, (AttachVideo) attach);
        } else {
            // Reached for null and for any other type; callers can check supports first to avoid
            // it.
            throw new UnsupportedOperationException("Unsupported attach: " + attach);
        }
        return task.execute(attach, listener);
    }

    @Override
    public final boolean supports(Attach attach) {
        return attach instanceof AttachImage
                || attach instanceof AttachDoc
                || attach instanceof AttachAudioMsg
                || attach instanceof AttachGraffiti
                || attach instanceof AttachStory
                || attach instanceof AttachVideo;
    }
}
