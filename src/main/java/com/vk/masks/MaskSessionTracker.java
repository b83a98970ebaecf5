package com.vk.masks;

import com.vk.dto.masks.Mask;
import com.renrero.next.data.Analytics;

/**
 * The camera's mask statistics: how a mask's download ended, which mask was put on and how long it
 * was worn until the session ended. They go to the statistics client.
 */
public final class MaskSessionTracker {
    private int maskId;
    private long appliedAt;
    private boolean editorOpen;

    public void onDownloadCompleted(Mask mask) {
        report("masks_download", mask).put("result", "done").send();
    }

    public void onDownloadCancelled(Mask mask) {
        if (mask != null) {
            report("masks_download", mask).put("result", "cancel").send();
        }
    }

    public void onDownloadFailed(Mask mask) {
        report("masks_download", mask).put("result", "error").send();
    }

    public void onMaskApplied(int position, int maskId) {
        endSession();
        this.maskId = maskId;
        this.appliedAt = System.currentTimeMillis();
        Analytics.create("masks_apply").put("mask_id", maskId).put("position", position).send();
    }

    public void onEditorOpened() {
        editorOpen = true;
    }

    public void onEditorClosed() {
        editorOpen = false;
    }

    /** Ends the worn mask's session, telling how long it was worn and whether it went into a story. */
    public void endSession() {
        if (appliedAt != 0) {
            Analytics.create("masks_session").put("mask_id", maskId)
                    .put("duration", System.currentTimeMillis() - appliedAt).put("captured", editorOpen).send();
            appliedAt = 0;
        }
    }

    private static Analytics.Event report(String name, Mask mask) {
        return Analytics.create(name).put("mask_id", mask.getId());
    }
}
