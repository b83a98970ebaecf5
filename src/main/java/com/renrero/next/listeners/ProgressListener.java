package com.renrero.next.listeners;

/**
 * Told how far a view has moved between its two states, from 0 to 1.
 */
public interface ProgressListener {
    void onProgress(float progress);
}
