package com.vk.stories;

import android.content.Context;

import com.vk.core.util.AppContextHolder;
import com.vk.masks.MasksRepository;

/**
 * What every story camera screen shares: the context it works in, whether masks can be used, and
 * the flip button each screen keeps up to date.
 */
public abstract class BaseStoryCameraView {

    public Context getContext() {
        return AppContextHolder.context;
    }

    protected boolean areMasksAvailable() {
        return MasksRepository.canUseMasks();
    }

    public abstract void updateFlipCameraButton();
}
