/*
 * Deletes the mask's folder through AppStorage on any error from the chain it is attached to, so a
 * failed run leaves no folder behind.
 */
package com.vk.masks;

import com.vk.core.storage.AppStorage;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * A failed download or install leaves no half-written mask folder.
 */
final class MaskDirCleanupHandler implements Consumer<Throwable> {
    private final MaskDownloadFunction function;
    private final File maskDir;

    MaskDirCleanupHandler(MaskDownloadFunction function, File maskDir) {
        this.function = function;
        this.maskDir = maskDir;
    }

    @Override
    public void accept(Throwable throwable) {
        AppStorage.delete(maskDir);
    }
}
