/*
 * Edits sticker text styled like the sticker. applySettings copies a TextStickerSettings'
 * typeface, pixel size, color, alignment and background into the view, and onDraw paints the
 * optional rounded background under the text. onTouchEvent turns certain finger lifts into an
 * outside-click callback instead of a normal edit touch: those that land above or below the
 * laid-out text, but lower than topOutsideAreaMargin.
 */
package com.vk.stories.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import com.vk.attachpicker.stickers.text.TextStickerSettings;
import com.vk.attachpicker.widget.BackPressEditText;
import com.vk.core.util.Screen;

/**
 * The text sticker editor's field: shows the text as the sticker will look, and reports taps below
 * its text (and below the top margin) as taps outside the text.
 */
public class CreateStoryEditText extends BackPressEditText {

    public interface OnOutsideClickListener {
        void onOutsideClick();
    }

    private OnOutsideClickListener outsideClickListener;
    /**
     * In view pixels from the top; a lift at or above this y is never reported as an outside
     * click.
     */
    private int topOutsideAreaMargin;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean hasBackground;

    public CreateStoryEditText(Context context) {
        super(context);
    }

    public CreateStoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOutsideTextAreaClicked(OnOutsideClickListener listener) {
        this.outsideClickListener = listener;
    }

    public void setTopOutsideAreaMargin(int margin) {
        this.topOutsideAreaMargin = margin;
    }

    public void applySettings(TextStickerSettings settings) {
        setTypeface(settings.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.fontSize);
        setTextColor(settings.getTextColor());
        // ALIGN_NORMAL maps to START and ALIGN_OPPOSITE to END; any other alignment, ALIGN_CENTER
        // included, centers horizontally.
        int gravity = settings.alignment == Layout.Alignment.ALIGN_NORMAL ? Gravity.START
                : settings.alignment == Layout.Alignment.ALIGN_OPPOSITE ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        setGravity(gravity | Gravity.CENTER_VERTICAL);
        hasBackground = settings.hasBackground;
        backgroundPaint.setColor(settings.backgroundColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (hasBackground && layout != null && length() > 0) {
            // The box spans the padded width but only the text's height, starting at the total top
            // padding, so with centered vertical gravity it hugs the lines rather than filling the
            // view.
            rect.set(getPaddingLeft(), getTotalPaddingTop(), getWidth() - getPaddingRight(), getTotalPaddingTop() + layout.getHeight());
            canvas.drawRoundRect(rect, Screen.dp(6), Screen.dp(6), backgroundPaint);
        }
        // The background is drawn before super so the text lands on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && outsideClickListener != null && getLayout() != null) {
            float textTop = getTotalPaddingTop();
            float textBottom = textTop + getLayout().getHeight();
            // Example: total top padding 40, layout height 100 and margin 20 put the text between
            // 40 and 140. A lift at y 30 or 150 is outside; one at 10 or 90 goes on to super.
            if (event.getY() > topOutsideAreaMargin && (event.getY() < textTop || event.getY() > textBottom)) {
                outsideClickListener.onOutsideClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
