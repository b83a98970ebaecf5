package com.vk.attachpicker.widget;

import android.text.TextWatcher;

import com.vk.core.util.SimpleTextWatcher;

/**
 * Text watchers the picker's input fields share. DEFAULT watches without changing anything, for a
 * field that wants no special handling of what is typed.
 */
public final class TextWatchers {
    public static final TextWatcher DEFAULT = new SimpleTextWatcher() {
    };

    private TextWatchers() {
    }
}
