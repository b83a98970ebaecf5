/*
 * Stand-in for the colour-picker library (not served by the registry), under the obfuscated names the app's code
 * calls: its paint builder. a() starts a Paint; a(size) is the checkerboard shader that shows transparency.
 */
package com.c.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class a_2 {
    private a_2() {
    }

    public static Builder a() {
        return new Builder();
    }

    /** Grey and white squares of the given size, repeated. */
    public static Shader a(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(0xFFFFFFFF);
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size * 2, size * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static final class Builder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Builder a(Paint.Style style) {
            paint.setStyle(style);
            return this;
        }

        public Builder a(float strokeWidth) {
            paint.setStrokeWidth(strokeWidth);
            return this;
        }

        public Builder a(int color) {
            paint.setColor(color);
            return this;
        }

        public Builder a(Shader shader) {
            paint.setShader(shader);
            return this;
        }

        public Paint a() {
            return paint;
        }
    }
}
