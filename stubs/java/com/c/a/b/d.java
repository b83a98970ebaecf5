/*
 * Stand-in for the colour-picker library (not served by the registry): the renderer of its colour wheel, the hues
 * round the circle, paler towards the middle.
 */
package com.c.a.b;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

public class d {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, float cx, float cy, float radius) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        Shader pale = new RadialGradient(cx, cy, Math.max(radius, 1f), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(sweep, pale, PorterDuff.Mode.SRC_OVER));
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /** The colour at (x, y): its angle round the centre is the hue, its distance from it the saturation. */
    public int colorAt(float x, float y, float cx, float cy, float radius) {
        float hue = (float) ((Math.toDegrees(Math.atan2(y - cy, x - cx)) + 360) % 360);
        float saturation = Math.min(1f, (float) Math.hypot(x - cx, y - cy) / Math.max(radius, 1f));
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }
}
