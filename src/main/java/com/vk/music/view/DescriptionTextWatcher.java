package com.vk.music.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The editor's description field: the header hears of each change.
 */
final class DescriptionTextWatcher implements TextWatcher {
    private final PlaylistEditView.PlaylistHeaderHolder holder;

    DescriptionTextWatcher(PlaylistEditView.PlaylistHeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        holder.notifyChanged();
    }
}
