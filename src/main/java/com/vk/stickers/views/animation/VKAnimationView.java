package com.vk.stickers.views.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Shows an animated sticker (a Lottie animation) and plays or pauses it as its list asks.
 */
public class VKAnimationView extends LottieAnimationView {

    public VKAnimationView(Context context) {
        super(context);
    }

    public VKAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the sticker's animation (Lottie JSON) from its url; with play set it starts once
     * loaded.
     */
    public void loadAnimation(String url, boolean play, int stickerId) {
        setAnimationFromUrl(url);
        if (play) {
            playAnimation();
        }
    }

    /** The callback runs once the animation that is loaded next is in. */
    public void setOnLoadAnimationCallback(final OnLoadAnimationCallback callback) {
        addLottieOnCompositionLoadedListener(composition -> callback.onLoaded());
    }

    public void play() {
        playAnimation();
    }

    public void pause() {
        pauseAnimation();
    }
}
