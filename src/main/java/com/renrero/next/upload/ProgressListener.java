package com.renrero.next.upload;

/**
 * Follows an upload's progress: done of total, or indeterminate.
 */
public interface ProgressListener {
    void onProgress(int done, int total, boolean indeterminate);
}
