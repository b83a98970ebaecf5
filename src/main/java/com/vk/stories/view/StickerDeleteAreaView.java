/*
 * Keeps one progress value that both setProgress and animateProgress feed; onDraw maps that value
 * to the circle's size and its colour.
 */
package com.vk.stories.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * The bin a sticker is dragged onto to delete it: a circle that grows and turns red as its
 * progress goes from 0 (sticker away) to 1 (sticker over it).
 */
public class StickerDeleteAreaView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private ValueAnimator animator;

    public StickerDeleteAreaView(Context context) {
        super(context);
    }

    public StickerDeleteAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void animateProgress(float to) {
        // Any running animation is cancelled first, so two animators never write progress at once;
        // the new one starts from wherever progress stands now.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, to).setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - Screen.dp(4);
        // The colour switches in one step once progress passes 0.5; it is not blended between the
        // two.
        paint.setColor(progress > 0.5f ? 0xFFE64646 : 0x80000000);
        // The radius scales from 80% at progress 0 to full size at 1; a 64dp view gives r = 28dp,
        // drawn at 22.4dp when the sticker is away and at 28dp when it is over the bin.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * (0.8f + 0.2f * progress), paint);
    }
}
