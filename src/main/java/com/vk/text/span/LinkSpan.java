/*
 * Clickable text span carrying an id that paints its text in a fixed color and underlines it only
 * after setUnderline(true). Its click handler does nothing.
 */
package com.vk.text.span;

import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    private final int color;
    private final int linkId;
    private boolean underline;

    public LinkSpan(int linkId, @ColorInt int color) {
        this.linkId = linkId;
        this.color = color;
    }

    public final int getLinkId() {
        return this.linkId;
    }

    public final void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The base styling runs first, then color and underline override it, so the default link
        // underline is removed unless underline was set.
        super.updateDrawState(textPaint);
        if (textPaint != null) {
            textPaint.setColor(this.color);
        }
        if (textPaint != null) {
            textPaint.setUnderlineText(this.underline);
        }
    }
}
