package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.vk.core.util.Screen;
import com.vk.imageloader.ImageSize;
import com.vk.mediastore.MediaStoreEntry;

/**
 * One square cell of a gallery grid: the entry's thumbnail and, once it is selected, its number in
 * the selection in a blue circle at the top right corner.
 */
public class GalleryItemView extends LocalImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaStoreEntry storeEntry;
    private int selectionNumber;

    public GalleryItemView(Context context) {
        super(context);
        circlePaint.setColor(0xFF5181B8);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Screen.dp(12));
    }

    /** Shows the entry; a selection number above 0 marks it selected. */
    public void bind(MediaStoreEntry entry, int selectionNumber) {
        this.selectionNumber = selectionNumber;
        if (!entry.equals(storeEntry)) {
            storeEntry = entry;
            load(entry, ImageSize.SMALL);
        }
        invalidate();
    }

    public MediaStoreEntry getStoreEntry() {
        return storeEntry;
    }

    public boolean isChecked() {
        return selectionNumber > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectionNumber > 0) {
            float r = Screen.dp(11);
            float cx = getWidth() - r - Screen.dp(4);
            float cy = r + Screen.dp(4);
            canvas.drawCircle(cx, cy, r, circlePaint);
            canvas.drawText(String.valueOf(selectionNumber), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
