package com.renrero.next.backgroundpicker;

import android.support.v4.app.Fragment;
import android.view.View;

import com.renrero.next.mods.SOVA;

/**
 * The chat background: the colour chosen for chats, kept in the mod preferences as "chat_bg"
 * (0 for none), is put behind a chat screen's views.
 */
public final class BackgroundPickerActivity {

    private BackgroundPickerActivity() {
    }

    public static void attachBg(View view, Fragment fragment) {
        int color = SOVA.prefs().getInt("chat_bg", 0);
        if (color != 0) {
            view.setBackgroundColor(color);
        }
    }
}
