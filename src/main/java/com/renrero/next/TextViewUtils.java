package com.renrero.next;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Text set on a view that, when asked, hides while it has none.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    public static void setText(TextView view, CharSequence text, boolean goneIfEmpty) {
        view.setText(text);
        if (goneIfEmpty) {
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
