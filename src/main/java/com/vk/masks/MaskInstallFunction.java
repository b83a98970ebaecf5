package com.vk.masks;

import com.vk.core.network.RxFileDownloader;
import com.vk.media.camera.MaskStorage;

import io.reactivex.functions.Function;

/**
 * Once the mask's archive is unpacked, the mask joins the recent masks with the count of its files
 * (what tells later whether its files are all there).
 */
final class MaskInstallFunction implements Function<RxFileDownloader.Progress, RxFileDownloader.Progress> {
    private final MaskDownloadFunction function;
    private final String maskId;

    MaskInstallFunction(MaskDownloadFunction function, String maskId) {
        this.function = function;
        this.maskId = maskId;
    }

    @Override
    public RxFileDownloader.Progress apply(RxFileDownloader.Progress progress) {
        if (progress.isDone()) {
            function.repository.maskCache.add(function.mask, MaskStorage.countMasks(maskId));
        }
        return progress;
    }
}
