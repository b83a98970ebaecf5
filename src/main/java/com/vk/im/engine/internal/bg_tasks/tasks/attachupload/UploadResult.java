/*
 * Pairs the attachment produced by an upload with a Future, whose completion isDone reports.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload;

import com.vk.im.engine.models.attaches.Attach;

import java.util.concurrent.Future;

public final class UploadResult {
    private final Attach attach;
    private final Future<?> future;

    public UploadResult(Attach attach, Future<?> future) {
        this.attach = attach;
        this.future = future;
    }

    public final boolean isDone() {
        return future.isDone();
    }

    public final Attach getAttach() {
        return attach;
    }

}
