/*
 * Base for a resumable upload job that runs as a fixed sequence of steps and reports progress,
 * success and failure through permission-protected broadcasts, the stories controller and optional
 * notifications. run() goes through prepare, transform, upload and onSuccess, recording the last
 * finished step in stage so that a later run() resumes instead of repeating work. cancel() makes
 * every step not yet started be skipped. Subclasses supply the three abstract steps and may
 * override getResult, onSuccess, getNotificationTitle and isNotificationEnabled. reportProgress
 * feeds the ongoing notification that run() removes in its finally block.
 */
package com.renrero.next.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.stories.StoriesController;
import com.renrero.next.R;
import com.renrero.next.utils.L;

import java.io.IOException;

public abstract class UploadTask<S extends Parcelable> implements Parcelable {
    // Last completed step of run(); a retry resumes after it.
    private int stage = 0;
    /**
     * Taken from the UploadManager counter at construction; sent as "id" in every broadcast and as
     * "retry" in the intent that showErrorNotification builds.
     */
    protected int uploadId;
    protected String title;
    protected String text;
    protected PendingIntent contentIntent;
    /**
     * Read only through isCancelled(); once true, run() skips each remaining step and sends
     * neither the done broadcast nor a success notification.
     */
    protected boolean cancelled;
    private ProgressListener listener;
    /**
     * Created lazily on the first progress report and reused, so later reports only change the
     * progress values.
     */
    private Notification.Builder progressBuilder;
    protected ApiRequest apiCall;

    public UploadTask() {
        this.uploadId = UploadManager.nextUploadId();
    }

    /**
     * Reads in the same order writeToParcel writes; stage and cancelled are not in the parcel, so
     * a restored task starts from the first step.
     */
    protected UploadTask(Parcel parcel) {
        this.title = parcel.readString();
        this.text = parcel.readString();
        this.contentIntent = (PendingIntent) parcel.readParcelable(PendingIntent.class.getClassLoader());
    }

    /**
     * Only sets the flag; a step already running is not interrupted, because run() checks the flag
     * before each step.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.apiCall != null) {
            this.apiCall = null;
        }
    }

    final void reset() {
        this.stage = 0;
    }

    /**
     * Each step runs only if stage is below its number and the task is not cancelled, then raises
     * stage. Example: if upload() throws a plain UploadException, stage stays 3, so the next run()
     * skips prepare and transform and retries upload directly.
     */
    void run() throws UploadException {
        try {
            if (this.stage <= 0 && !isCancelled()) {
                this.stage = 1;
            }
            if (this.stage < 2 && !isCancelled()) {
                prepare();
                this.stage = 2;
            }
            if (this.stage < 3 && !isCancelled()) {
                transform();
                this.stage = 3;
            }
            if (this.stage < 4 && !isCancelled()) {
                // Shows a full, indeterminate bar before the upload begins; subclasses can report
                // finer progress from inside upload().
                reportProgress(10, 10, true);
                upload();
                this.stage = 4;
            }
            if (this.stage < 5 && !isCancelled()) {
                onSuccess();
                this.stage = 5;
            }
            if (!isCancelled()) {
                Intent intent = new Intent("com.vkontakte.android.UPLOAD_DONE");
                intent.putExtra("id", this.uploadId);
                S result = getResult();
                // With the default getResult() returning null, the done broadcast carries only the
                // id and the stories controller is not told of completion.
                if (result != null) {
                    intent.putExtra("result", result);
                    StoriesController.completeUpload(this.uploadId, result);
                }
                AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
                if (isNotificationEnabled()) {
                    showNotification(this.title, this.text, this.contentIntent);
                }
            }
        } catch (UploadException e) {
            // A bad upload server means the upload server has to be requested again.
            if (e instanceof BadUploadServerException) {
                // Resets stage so prepare() runs again on retry; a failure in any other step
                // leaves stage at the last finished step.
                this.stage = 1;
            }
            StoriesController.markUploadFailed(this.uploadId);
            Intent intent = new Intent("com.vkontakte.android.UPLOAD_FAILED");
            intent.putExtra("id", this.uploadId);
            Throwable cause = e.getCause();
            // Only API errors add a numeric code; other causes add no extras except the cancelled
            // I/O case below.
            if (cause instanceof VKApiExecutionException) {
                int errorCode = ((VKApiExecutionException) cause).getCode();
                String message = cause.getMessage();
                intent.putExtra("error_code", errorCode);
                intent.putExtra("error_msg", message);
            } else if ((cause instanceof IOException) && "Canceled".equals(cause.getMessage())) {
                intent.putExtra("error_msg", cause.toString());
            }
            AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
            if (isNotificationEnabled()) {
                showErrorNotification();
            }
            // Rethrown after the failure has been reported so the caller still sees it; stage is
            // kept for a later run().
            throw e;
        } finally {
            // Runs after success, failure and cancellation and removes the ongoing progress
            // notification; the done and error notifications use other ids, so they stay.
            cancelNotification();
        }
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final void setSource(String title, String text, PendingIntent pendingIntent) {
        this.title = title;
        this.text = text;
        this.contentIntent = pendingIntent;
    }

    public final int getUploadId() {
        return this.uploadId;
    }

    public final void setListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    protected CharSequence getNotificationTitle() {
        return AppContextHolder.context.getString(R.string.loading);
    }

    /**
     * Sends each report to the stories controller, a broadcast, the optional listener and, when
     * enabled, the ongoing notification; setProgress takes total first as its maximum.
     */
    protected void reportProgress(int done, int total, boolean indeterminate) {
        StoriesController.updateUploadProgress(this.uploadId, done, total);
        L.logDebug("vk", "upload progress " + done + " / " + total);
        Intent intent = new Intent("com.vkontakte.android.UPLOAD_PROGRESS");
        intent.putExtra("done", done);
        intent.putExtra("total", total);
        intent.putExtra("indeterminate", indeterminate);
        intent.putExtra("id", this.uploadId);
        AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
        if (this.listener != null) {
            this.listener.onProgress(done, total, indeterminate);
        }
        if (isNotificationEnabled()) {
            if (this.progressBuilder == null) {
                this.progressBuilder = new Notification.Builder(AppContextHolder.context).setContentTitle(getNotificationTitle()).setOngoing(true).setProgress(total, done, indeterminate).setSmallIcon(android.R.drawable.stat_sys_upload);
            } else {
                this.progressBuilder.setProgress(total, done, indeterminate);
            }
            // Reusing id 323 makes each report replace the previous progress notification instead
            // of adding a new one.
            Notification notification = this.progressBuilder.getNotification();
            if (Build.VERSION.SDK_INT >= 21) {
                notification.color = AppContextHolder.context.getResources().getColor(R.color.header_blue);
                notification.category = "progress";
            }
            ((NotificationManager) AppContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(323, notification);
        }
    }

    /**
     * Off by default, so run(), reportProgress and cancelNotification show or remove nothing
     * unless a subclass returns true.
     */
    protected boolean isNotificationEnabled() {
        return false;
    }

    public final void cancelNotification() {
        if (isNotificationEnabled()) {
            ((NotificationManager) AppContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(323);
        }
    }

    protected final void showNotification(String title, String text, PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(AppContextHolder.context).setContentTitle(title).setTicker(text).setContentText(text).setSmallIcon(R.drawable.ic_stat_notify_ok);
        builder.setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(AppContextHolder.context.getResources().getColor(R.color.header_blue));
        }
        ((NotificationManager) AppContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(324, builder.getNotification());
    }

    /**
     * Tapping this starts UploaderIntentService with the upload id under "retry"; with request
     * code 0 and FLAG_UPDATE_CURRENT, a newer failure replaces the extras of an earlier pending
     * intent.
     */
    protected final void showErrorNotification() {
        Intent intent = new Intent(AppContextHolder.context, UploaderIntentService.class);
        intent.putExtra("retry", this.uploadId);
        PendingIntent service = PendingIntent.getService(AppContextHolder.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(AppContextHolder.context).setContentTitle(AppContextHolder.context.getString(R.string.upload_error)).setTicker(AppContextHolder.context.getString(R.string.upload_error)).setContentText(AppContextHolder.context.getString(R.string.err_text)).setSmallIcon(android.R.drawable.stat_notify_error);
        builder.setAutoCancel(true).setContentIntent(service);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(AppContextHolder.context.getResources().getColor(R.color.header_blue));
        }
        ((NotificationManager) AppContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(325, builder.getNotification());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeParcelable(this.contentIntent, 0);
    }

    protected static Context getContext() {
        return AppContextHolder.context;
    }

    /**
     * Subclasses return the uploaded object so that it is attached to the done broadcast and
     * passed to the stories controller.
     */
    public S getResult() {
        return null;
    }

    public abstract void prepare() throws UploadException;

    public abstract void upload() throws UploadException;

    public abstract void transform() throws UploadException;

    public void onSuccess() throws UploadException {
    }

    /**
     * Replaces the id from the constructor; broadcasts and the retry intent use whatever id is set
     * when they are sent.
     */
    public final void setUploadId(int i) {
        this.uploadId = i;
    }
}
