package com.renrero.next.ui.drawables;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The verified badge drawn inline after a name, sitting on the text's baseline.
 */
public class VerifiedBadgeDrawable extends ImageSpan {
    public VerifiedBadgeDrawable(Drawable badge) {
        super(withBounds(badge), ALIGN_BASELINE);
    }

    private static Drawable withBounds(Drawable badge) {
        if (badge.getBounds().isEmpty()) {
            badge.setBounds(0, 0, badge.getIntrinsicWidth(), badge.getIntrinsicHeight());
        }
        return badge;
    }
}
