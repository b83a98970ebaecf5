package com.vk.masks;

import io.reactivex.functions.Action;

/**
 * The download ended: the mask can be picked again.
 */
final class MaskDownloadEndHandler implements Action {
    private final MaskDownloadFunction function;

    MaskDownloadEndHandler(MaskDownloadFunction function) {
        this.function = function;
    }

    @Override
    public void run() {
        function.repository.blockedMasks.remove(function.mask);
    }
}
