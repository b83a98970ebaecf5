/*
 * Reports a task's progress as steps done out of a total.
 */
package com.renrero.next.media;

public interface ProgressListener {
    void onProgress(int stepsDone, int totalSteps);
}
