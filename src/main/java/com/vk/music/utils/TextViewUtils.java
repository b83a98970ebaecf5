package com.vk.music.utils;

import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.vk.core.util.ContextUtils;

/**
 * Text view helpers of the music screens.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /** Puts the picture at the end of the view's text, after a space. */
    public static void appendDrawable(TextView view, @DrawableRes int drawableRes) {
        view.setText(new SpannableStringBuilder(view.getText()).append(' ')
                .append(ContextUtils.getImageSpan(view.getContext(), drawableRes)));
    }
}
