package com.vk.masks;

import io.reactivex.functions.Consumer;

/**
 * The download failed: the mask can be picked again.
 */
final class MaskDownloadErrorHandler implements Consumer<Throwable> {
    private final MaskDownloadFunction function;

    MaskDownloadErrorHandler(MaskDownloadFunction function) {
        this.function = function;
    }

    @Override
    public void accept(Throwable throwable) {
        function.repository.blockedMasks.remove(function.mask);
    }
}
