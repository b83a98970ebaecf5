package com.vk.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The end of the animation that brings the crop frame to its computed place: cropping and touch
 * come back on, and the delegate hears of the new crop.
 */
final class CropAnimatorEndListener extends AnimatorListenerAdapter {
    private final CropImageView view;

    CropAnimatorEndListener(CropImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.enableCropping();
        view.notifyDelegate();
    }
}
