package com.vk.masks;

import com.vk.core.network.RxFileDownloader;
import com.vk.media.camera.MaskStorage;

import io.reactivex.functions.Function;

/**
 * Once the engine model is unpacked, its version and file count are kept (what tells later whether
 * the model is in place).
 */
final class ModelVersionSaveFunction implements Function<RxFileDownloader.Progress, RxFileDownloader.Progress> {
    private final ModelDownloadFunction function;
    private final int version;

    ModelVersionSaveFunction(ModelDownloadFunction function, int version) {
        this.function = function;
        this.version = version;
    }

    @Override
    public RxFileDownloader.Progress apply(RxFileDownloader.Progress progress) {
        if (progress.isDone()) {
            RecentMasks.setEngineModelVersion(version);
            RecentMasks.setEngineModelFilesCount(MaskStorage.countEngineFiles());
        }
        return progress;
    }
}
