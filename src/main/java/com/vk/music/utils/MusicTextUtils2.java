/*
 * Static helpers for music text: building a caption through MusicTextUtils and showing or clearing
 * the explicit-content mark on a track's text view.
 */
package com.vk.music.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.vk.core.extensions.TextViewExtensionsKt;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;

public final class MusicTextUtils2 {
    /**
     * Single instance made in the static block; the private constructor keeps it the only one.
     */
    @NonNull
    public static final MusicTextUtils2 INSTANCE;

    private MusicTextUtils2() {
    }

    static {
        INSTANCE = new MusicTextUtils2();
    }

    @NonNull
    public static CharSequence buildCaption(@NonNull Context context,
                                            @Nullable String title,
                                            @Nullable String subtitle,
                                            @ColorRes int artistTextColor) {
        // Delegates to MusicTextUtils, passing caption_gray as the color.
        return MusicTextUtils.INSTANCE.buildCaption(context, title, subtitle, R.color.caption_gray);
    }

    public static void applyExplicitMark(@NonNull TextView view, @NonNull MusicTrack track, @ColorRes int colorResId) {
        // The else branch clears the end drawable, so a text view reused for a non-explicit track
        // loses a mark set earlier.
        if (track.explicit) {
            TextViewExtensionsKt.setEndDrawableRes(view, R.drawable.ic_explicit_28, R.color.caption_gray);
        } else {
            TextViewExtensionsKt.setEndDrawable(view, null);
        }
    }
}
