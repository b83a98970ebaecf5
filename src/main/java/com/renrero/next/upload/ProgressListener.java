package com.renrero.next.upload;

/**
 * Told of an upload's progress: done of total, or that the total is not known yet.
 */
public interface ProgressListener {
    void onProgress(int done, int total, boolean indeterminate);
}
