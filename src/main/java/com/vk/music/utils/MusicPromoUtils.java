package com.vk.music.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * The music subscription's promotion texts.
 */
public final class MusicPromoUtils {
    private MusicPromoUtils() {
    }

    /**
     * Draws the logo in place of the "%s" in the text view's text, as high as its letters.
     */
    public static void insertLogo(TextView textView, @DrawableRes int logo) {
        CharSequence text = textView.getText();
        int at = text.toString().indexOf("%s");
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), logo);
        int height = Math.round(textView.getTextSize());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight(), height);
        SpannableStringBuilder withLogo = new SpannableStringBuilder(text);
        withLogo.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), at, at + 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(withLogo);
    }
}
