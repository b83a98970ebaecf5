/*
 * Draws a Lottie animation as a sticker, sized by the drawable's bounds. The constructor starts
 * the drawable looping on its own. Once stopAnimation or startAnimation has been called, draw
 * takes over: it advances one frame per draw call and wraps at the end of the range. The copy
 * constructor shares the same drawable with the original, so starting or stopping one affects the
 * playback of every copy.
 */
package com.vk.attachpicker.stickers;

import android.graphics.Canvas;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.renrero.next.utils.L;

public class AnimatedSticker extends Sticker2
{
    private final LottieDrawable animation;
    private final int frameCount;
    /**
     * -1 means draw has not yet taken over frame stepping; updateFrameRange replaces it with the
     * drawable's minimum frame.
     */
    private int currentFrame = -1;
    private int endFrame = 0;

    public AnimatedSticker(LottieComposition composition)
    {
        animation = new LottieDrawable();
        animation.setComposition(composition);
        animation.setRepeatCount(-1);
        animation.start();
        animation.setScale(0.5f);
        float width = composition.getDurationFrames();
        float height = composition.getFrameRate();
        // Duration in frames divided by frame rate, truncated: 90 frames at 30 fps gives 3. A zero
        // rate yields 0 instead of dividing by zero.
        frameCount = height > 0.0f ? (int) (width / height) : 0;
    }

    public AnimatedSticker(AnimatedSticker sticker)
    {
        animation = sticker.animation;
        frameCount = sticker.frameCount;
        currentFrame = sticker.currentFrame;
        endFrame = sticker.endFrame;
    }

    private void updateFrameRange()
    {
        currentFrame = (int) animation.getMinFrame();
        endFrame = (int) animation.getMaxFrame();
    }

    @Override
    public final float getWidth()
    {
        // Also reached from the Sticker2 constructor before animation is assigned here, where the
        // null check returns 0.
        return animation != null ? animation.getBounds().width() : 0.0f;
    }

    @Override
    public final float getHeight()
    {
        return animation != null ? animation.getBounds().height() : 0.0f;
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (currentFrame != -1) {
            // Pre-increment: with range 0..59, frame 59 becomes 60, exceeds the end and wraps to
            // the minimum frame.
            if (++currentFrame > endFrame) {
                currentFrame = (int) animation.getMinFrame();
            }
            animation.setFrame(currentFrame);
        }
        animation.draw(canvas);
    }

    public final void stopAnimation()
    {
        updateFrameRange();
        try
        {
            if (animation.isRunning())
            {
                animation.stop();
            }
        }
        catch (Exception e)
        {
            L.d("can't stop", e);
        }
    }

    public final void startAnimation()
    {
        updateFrameRange();
        try
        {
            if (!animation.isRunning())
            {
                animation.setFrame(currentFrame);
                animation.start();
            }
        }
        catch (Exception e)
        {
            L.d("can't start", e);
        }
    }
}
