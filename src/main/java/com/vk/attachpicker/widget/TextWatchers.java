package com.vk.attachpicker.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watchers the picker's input fields share. DEFAULT watches without changing anything, for a
 * field that wants no special handling of what is typed.
 */
public final class TextWatchers {
    public static final TextWatcher DEFAULT = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatchers() {
    }
}
