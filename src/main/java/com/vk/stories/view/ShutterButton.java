/*
 * Draws the shutter from two flags, recording and editor, which the three show...State methods set
 * together so at most one is true; each method also starts a scale animation and returns it. The
 * red arc's length comes from redProgress, which callers feed through setRedProgress while
 * recording.
 */
package com.vk.stories.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The story camera's shutter: a white ring; while recording, a red arc grows round it with the
 * recording's progress (0..1); in the editor it becomes a send button (a filled circle).
 */
public final class ShutterButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float redProgress;
    private boolean recording;
    private boolean editor;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4dp in pixels, and onDraw also uses it as the inset, which keeps the
        // stroked ring inside the view's bounds.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setRedProgress(float progress) {
        redProgress = progress;
        invalidate();
    }

    public AnimatorSet showRecordingState(boolean animate) {
        recording = true;
        editor = false;
        return scaleTo(1.2f, animate);
    }

    public AnimatorSet showCaptureState(boolean animate) {
        recording = false;
        editor = false;
        // The progress is reset here so the arc starts from zero the next time recording is shown.
        redProgress = 0f;
        return scaleTo(1f, animate);
    }

    /** The send look; null when there is nothing to animate. */
    public AnimatorSet showEditorState(boolean fromCamera, boolean animate) {
        recording = false;
        editor = true;
        invalidate();
        // When not coming from the camera, nothing is scaled, and the button keeps its current
        // scale; only the invalidate above changes its look.
        return fromCamera ? scaleTo(1f, animate) : null;
    }

    public boolean isTouchInside(MotionEvent event) {
        // Edges count as inside; the check expects the event's coordinates to be local to this
        // view.
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() <= getWidth() && event.getY() <= getHeight();
    }

    private AnimatorSet scaleTo(float scale, boolean animate) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, scale), ObjectAnimator.ofFloat(this, View.SCALE_Y, scale));
        // A zero duration still runs the animator, which jumps straight to the target scale;
        // animated, it takes 195ms.
        set.setDuration(animate ? 195 : 0);
        set.start();
        invalidate();
        return set;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.WHITE);
        paint.setStyle(editor ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawOval(arc, paint);
        if (recording) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // The arc starts at -90°, the top, and sweeps clockwise; a progress of 0.25 draws 90°,
            // a quarter of the ring.
            canvas.drawArc(arc, -90, 360 * redProgress, false, paint);
        }
    }
}
