package com.vk.masks;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A mask whose archive is downloading can't be picked again until the download ends.
 */
final class MaskDownloadStartHandler implements Consumer<Disposable> {
    private final MaskDownloadFunction function;

    MaskDownloadStartHandler(MaskDownloadFunction function) {
        this.function = function;
    }

    @Override
    public void accept(Disposable disposable) {
        function.repository.blockedMasks.add(function.mask);
    }
}
