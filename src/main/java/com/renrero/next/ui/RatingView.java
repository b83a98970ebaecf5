/*
 * Draws five dots spread evenly across its width, filling the first ones by the rating's whole
 * part; setRating redraws at once.
 */
package com.renrero.next.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rating of up to five stars, drawn as five dots: as many filled as the rating has whole stars.
 */
public class RatingView extends View {

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(0xFFFFB400);
        empty.setColor(0xFFD7D8D9);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 5f;
        // Each dot's slot is a fifth of the width; the radius is 80% of half the smaller of slot
        // and height, leaving a gap around each dot.
        float radius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 5; i++) {
            // The cast cuts the fraction off, so 3.9 fills three dots; a rating of 0 or below
            // fills none, 5 or more all five.
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, i < (int) rating ? filled : empty);
        }
    }
}
