package com.vk.attachpicker.stickers;

/**
 * The stickers a StickersDrawingView shows, and the copies of them that encoders draw from. While
 * a copy is attached, animated stickers are stepped frame by frame by whoever draws, not by their
 * own timers, so the copy and the view show the same frames.
 */
public final class StickersHolder {
    private final StickerCollection stickers = new StickerCollection();
    private int attachedStates;

    public StickerCollection getStickers() {
        return stickers;
    }

    public boolean hasAnimatedStickers() {
        for (Sticker2 sticker : stickers.getStickers()) {
            if (sticker.isAnimated()) return true;
        }
        return false;
    }

    /** Stops the animations' own timers, so that each drawn frame steps them. */
    public void prepareForEncoding() {
        pauseAnimations();
    }

    public void pauseAnimations() {
        for (Sticker2 sticker : stickers.getStickers()) {
            if (sticker instanceof AnimatedSticker) ((AnimatedSticker) sticker).stopAnimation();
        }
    }

    public void resumeAnimations() {
        for (Sticker2 sticker : stickers.getStickers()) {
            if (sticker instanceof AnimatedSticker) ((AnimatedSticker) sticker).startAnimation();
        }
    }

    public void attachState(StickerCollection state) {
        attachedStates++;
        pauseAnimations();
    }

    /** Once no copy is attached any more, the animations run on their own again. */
    public void detachState(StickerCollection state) {
        if (attachedStates > 0 && --attachedStates == 0) resumeAnimations();
    }
}
