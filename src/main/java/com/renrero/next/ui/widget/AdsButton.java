package com.renrero.next.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The action button of an ad row or a video snippet. It starts plain (style 0) and, once shown for
 * its animation delay, turns to the highlighted style (1); the row's listener is told, so a row
 * bound again keeps the style it reached.
 */
public class AdsButton extends Button {

    /** Told the style the button took. */
    public interface StyleChangeListener {
        void setStateValue(int style);
    }

    private static final int PLAIN_TEXT = 0xFF528BCC;
    private static final int HIGHLIGHTED_TEXT = 0xFFFFFFFF;
    private static final int HIGHLIGHTED_BACKGROUND = 0xFF528BCC;
    private static final int PLAIN_BACKGROUND = 0xFFEDF2F7;

    @Nullable
    private StyleChangeListener styleChangeListener;
    private int animationDelay;
    private int style = -1;

    private final Runnable highlight = () -> {
        setStyle(1, true);
        if (styleChangeListener != null) {
            styleChangeListener.setStateValue(1);
        }
    };

    public AdsButton(Context context) {
        super(context);
    }

    public AdsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleChangeListener(@Nullable StyleChangeListener listener) {
        styleChangeListener = listener;
    }

    public int getAnimationDelay() {
        return animationDelay;
    }

    /** How long, in milliseconds, the plain style shows before the highlighted one. */
    public void setAnimationDelay(int delay) {
        animationDelay = delay;
    }

    /**
     * Shows the given style; highlighted says it is the final one, so nothing is scheduled. A plain
     * style turns highlighted after the animation delay.
     */
    public void setStyle(int style, boolean highlighted) {
        removeCallbacks(highlight);
        this.style = style;
        setTextColor(highlighted ? HIGHLIGHTED_TEXT : PLAIN_TEXT);
        setBackgroundColor(highlighted ? HIGHLIGHTED_BACKGROUND : PLAIN_BACKGROUND);
        if (!highlighted) {
            postDelayed(highlight, animationDelay);
        }
    }

    public int getStyle() {
        return style;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(highlight);
        super.onDetachedFromWindow();
    }
}
