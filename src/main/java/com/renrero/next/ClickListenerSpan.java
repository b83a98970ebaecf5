package com.renrero.next;

import android.support.annotation.Nullable;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span of a text whose tap goes to the click listener set on it (LinkSpan is one).
 */
public abstract class ClickListenerSpan extends ClickableSpan {
    @Nullable
    private View.OnClickListener clickListener;

    @Nullable
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
