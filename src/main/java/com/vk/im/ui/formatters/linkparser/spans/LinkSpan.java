/*
 * Clickable link span that ignores clicks and draws its text in the theme's link color with no
 * underline, adding a background color from the theme while the span is active.
 */
package com.vk.im.ui.formatters.linkparser.spans;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

import com.vk.im.ui.views.span.StateClickableSpan;
import com.renrero.next.themeengine.ThemeEngine;

public class LinkSpan extends StateClickableSpan {

    final private int linkColor = Color.parseColor("#5181b8");
    final private int pressedColor = Color.parseColor("#5181b8");
    final private int highlightBackgroundColor = Color.parseColor("#225181b8");

    public LinkSpan() {
    }

    @Override
    public void onClick(View widget) {
        // No action on click
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base state is applied first so the color, background and underline set below
        // override it.
        super.updateDrawState(ds);
        if (!isActive()) {
            ds.setColor(ThemeEngine.getLinkColor(false));
            ds.setUnderlineText(false);
        } else {
            ds.setColor(ThemeEngine.getLinkColor(false));
            ds.bgColor = ThemeEngine.getLinkColor(true);
            ds.setUnderlineText(false);
        }
    }
}
