/*
 * Runs one attachment upload as a fixed sequence of stages (prepare, optional encode, fetch upload
 * server, upload, save, apply result), with subclasses supplying each stage through the abstract
 * methods. Progress is split into weighted stages. advanceProgress closes the previous stage at
 * its full weight and opens the next one. onProgress, which is also the UploadListener callback,
 * scales a stage's own curr/total into the overall range and forwards it to the listener passed to
 * execute. cleanup runs after every attempt, whether it succeeds or throws.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload;

import android.net.Uri;

import com.vk.im.api.ProgressAware;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.UploadListener;
import com.vk.im.engine.models.attaches.Attach;
import com.renrero.next.utils.L;

import java.util.concurrent.FutureTask;

/**
 * Задача отправки вложения
 */
public abstract class AttachUploadTask<T extends Attach, UploadServer, UploadedFile, SaveInfo extends Object> implements ProgressAware, AttachTask, UploadListener {
    private final ImEngine2 engine;
    private final T attach;
    /**
     * Integer progress of all stages already closed by advanceProgress, in units of
     * PROGRESS.getMax().
     */
    private int completedProgress;

    /**
     * Share of the total assigned to the stage now running; it starts at 0, so the first
     * advanceProgress call adds nothing to completedProgress.
     */
    private float progressWeight;
    private UploadListener listener;

    public AttachUploadTask(ImEngine2 engine, T attach) {
        this.engine = engine;
        this.attach = attach;
    }

    @Override
    public UploadResult execute(Attach argAttach, UploadListener listener) throws Exception {
        try {
            // Stored before any stage runs, so that onProgress calls made during the stages reach
            // this listener.
            this.listener = listener;

            advanceProgress(PROGRESS.getPrepareWeight());
            float progressWeightUploadFile = PROGRESS.getUploadWeight();

            Uri uri = getUri();

            // encode data; on failure the original uri is uploaded
            if (needsEncoding()) {
                try {
                    advanceProgress(PROGRESS.getEncodeWeight());
                    uri = encode();
                } catch (InterruptedException ex) {
                    // Interruption is rethrown and aborts the upload, while any other encoding
                    // failure is only logged and the unencoded uri is kept.
                    throw ex;
                } catch (Exception ex) {
                    L.e("can't encode " + ex, ex);
                }
            } else {
                // With no encoding stage, its weight is folded into the upload stage, so the stage
                // weights still add up to the same total.
                progressWeightUploadFile += PROGRESS.getEncodeWeight();
            }

            advanceProgress(PROGRESS.getServerWeight());
            UploadServer uploadServer = getUploadServer();

            // upload data
            advanceProgress(progressWeightUploadFile);
            UploadedFile uploadedFile = upload(uploadServer, uri);

            // save
            advanceProgress(PROGRESS.getSaveWeight());
            SaveInfo saveInfo = save(uploadedFile);

            advanceProgress(PROGRESS.getAttachWeight());
            Attach attach2 = applyResult(saveInfo);

            // The future is run at once, so the returned UploadResult reports isDone() as true.
            FutureTask<Object> task = new FutureTask<>(() -> null);
            task.run();
            return new UploadResult(attach2, task);
        } finally {
            cleanup();
        }
    }

    public abstract UploadServer getUploadServer();

    public abstract UploadedFile upload(UploadServer uploadServer, Uri uri);

    public abstract SaveInfo save(UploadedFile uploadedFile);

    public abstract Attach applyResult(SaveInfo saveInfo);

    /**
     * Example: with getMax() of 100, closing stages of weight 0.25 and then 0.5 raises
     * completedProgress to 25 and then 75. Each call reports the new value with a zero fraction
     * before switching to the next weight.
     */
    private void advanceProgress(float progressWeightTo) {
        completedProgress += (int) (progressWeight * PROGRESS.getMax());
        onProgress(0, PROGRESS.getMax());
        progressWeight = progressWeightTo;
    }

    @Override
    public final void onProgress(int curr, int total) {
        // Example: with getMax() of 100, a stage weight of 0.5 and completedProgress of 25,
        // onProgress(1, 4) reports (int)(25 + 12.5) = 37.
        float currentWeight = ((float) curr) / total;
        float progress = currentWeight * progressWeight * PROGRESS.getMax();
        if (listener != null) {
            listener.onProgress((int) (completedProgress + progress), PROGRESS.getMax());
        }
    }

    protected final ImEngine2 getEnv() {
        return engine;
    }

    protected final T getAttach() {
        return attach;
    }

    public abstract Uri encode() throws Exception;

    protected void cleanup() {
    }

    public abstract boolean needsEncoding();

    public abstract boolean isSupported(Attach attach);

    /**
     * Final, so every caller goes through isSupported, which subclasses implement.
     */
    @Override
    public final boolean supports(Attach attach) {
        return isSupported(attach);
    }

    public abstract Uri getUri();

}
