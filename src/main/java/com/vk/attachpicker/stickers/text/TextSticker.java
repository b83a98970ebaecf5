/*
 * A sticker that lays its text out in a StaticLayout of fixed width, built again whenever the text
 * or settings change. Its height is the layout's height, and getAlpha is applied to both paints on
 * each draw. The copy constructor copies the settings, so editing the copy leaves the original
 * unchanged.
 */
package com.vk.attachpicker.stickers.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.vk.attachpicker.stickers.Sticker2;
import com.vk.core.util.Screen;

/**
 * A sticker of text laid out in the given width with its settings' font, size, colour and
 * alignment, over a rounded plate when the settings have a background.
 */
public class TextSticker extends Sticker2 {
    private final int width;
    private String text;
    private TextStickerSettings settings;
    private StaticLayout layout;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TextSticker(int width, String text, TextStickerSettings settings) {
        this.width = width;
        this.text = text;
        this.settings = settings;
        relayout();
    }

    public TextSticker(TextSticker sticker) {
        // Settings are copied, but width and text are shared as they stand.
        this(sticker.width, sticker.text, sticker.settings.copy());
    }

    private void relayout() {
        textPaint.setTypeface(settings.typeface);
        textPaint.setTextSize(settings.fontSize);
        textPaint.setColor(settings.getTextColor());
        // The width is kept at least 1 px so a zero width still builds a layout.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width))
                .setAlignment(settings.alignment).build();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        relayout();
    }

    public TextStickerSettings getSettings() {
        return settings;
    }

    /**
     * The settings object is kept as given; later changes to its fields show only after the next
     * setText or setSettings.
     */
    public void setSettings(TextStickerSettings settings) {
        this.settings = settings;
        relayout();
    }

    @Override
    public void draw(Canvas canvas) {
        if (settings.hasBackground) {
            backgroundPaint.setColor(settings.backgroundColor);
            // setColor also sets alpha, so the sticker's alpha has to be applied after it.
            backgroundPaint.setAlpha(getAlpha());
            rect.set(0, 0, getWidth(), getHeight());
            // The plate covers the full width and the layout's height, with 6 dp corners.
            canvas.drawRoundRect(rect, Screen.dp(6), Screen.dp(6), backgroundPaint);
        }
        textPaint.setAlpha(getAlpha());
        layout.draw(canvas);
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        // 0 until the first layout is built.
        return layout != null ? layout.getHeight() : 0;
    }
}
