package com.vk.camera.focus;

/**
 * What FocusManager shows of a tap-to-focus run: where it was tapped and how the run goes.
 */
public interface FocusIndicator {

    void setPosition(int x, int y);

    void showStart();

    void showSuccess();

    void showFail();

    void clear();
}
