package com.vk.stories;

/**
 * The story camera as its host sees it.
 */
public final class StoryCameraController {

    private StoryCameraController() {
    }

    /**
     * The camera's host: it closes the camera, with the slide-out when the camera ended with a
     * story made, at once otherwise.
     */
    public interface Callback extends StoryCameraFragment.FinishListener {

        void onClose(boolean animated);

        @Override
        default void onFinish(boolean success) {
            onClose(success);
        }
    }
}
