package com.vk.music.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The editor's title field: the header hears of each change (the save button follows the title).
 */
class TitleTextWatcher implements TextWatcher {
    private final PlaylistEditView.PlaylistHeaderHolder holder;

    TitleTextWatcher(PlaylistEditView.PlaylistHeaderHolder holder) {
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
