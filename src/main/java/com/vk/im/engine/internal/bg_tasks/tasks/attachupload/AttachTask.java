package com.vk.im.engine.internal.bg_tasks.tasks.attachupload;

import com.vk.im.engine.internal.UploadListener;
import com.vk.im.engine.models.attaches.Attach;

/**
 * Uploads an attach of a message being sent and gives the attach as the server saved it
 */
public interface AttachTask {

    /**
     * The shares of an upload's progress that its steps take; they add up to 1
     */
    Progress PROGRESS = new Progress();

    UploadResult execute(Attach attach, UploadListener listener) throws Exception;

    boolean supports(Attach attach);

    /**
     * Seconds a file's upload may take
     */
    static int uploadTimeout() {
        return 120;
    }

    /**
     * Seconds any other call of an upload may take
     */
    static int defaultTimeout() {
        return 30;
    }

    final class Progress {
        public int getMax() {
            return 100;
        }

        public float getPrepareWeight() {
            return 0.05f;
        }

        public float getEncodeWeight() {
            return 0.3f;
        }

        public float getServerWeight() {
            return 0.05f;
        }

        public float getUploadWeight() {
            return 0.5f;
        }

        public float getSaveWeight() {
            return 0.05f;
        }

        public float getAttachWeight() {
            return 0.05f;
        }
    }
}
