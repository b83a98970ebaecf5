/*
 * Draws a vertical track with a thumb and maps touch height to a progress, from 0 at the bottom
 * padding edge to 1 at the top. setProgress clamps the value, pushes it to the subject and
 * redraws, and touches set progress through it too.
 */
package com.vk.stories.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vk.core.util.Screen;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A vertical size bar: its progress (0 at the bottom to 1 at the top) follows the finger and is
 * published to its observers.
 */
public class StorySeekBar extends View {
    /**
     * Replays the latest progress to each new subscriber, but emits nothing until setProgress
     * first runs.
     */
    private final BehaviorSubject<Float> progressSubject = BehaviorSubject.create();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public StorySeekBar(Context context) {
        super(context);
    }

    public StorySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Observable<Float> observeProgress() {
        return progressSubject;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        progressSubject.onNext(progress);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            // Every touch action moves the thumb. With top padding 10 and inner height 200, y 60
            // gives 1 - 50/200 = 0.75, and a y past either edge clamps to 1 or 0.
            setProgress(1f - (event.getY() - getPaddingTop()) / height);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(Screen.dp(2));
        canvas.drawLine(cx, top, cx, bottom, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb sits that fraction of the track's length up from the bottom edge.
        canvas.drawCircle(cx, bottom - (bottom - top) * progress, Screen.dp(8), paint);
    }
}
