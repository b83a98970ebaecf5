/*
 * Builds its whole view in code: one padded switch bound to a single boolean in the default shared
 * preferences. The switch starts from the stored value, or true when nothing has been saved. Each
 * toggle writes the new value back at once.
 */
package com.renrero.next.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.Screen;
import com.renrero.next.R;

/**
 * The headset notification's setting: whether plugging in headphones suggests playing music
 * ("showMusicSuggestNotification" in the default preferences, which the headset receiver reads).
 */
public class HeadsetSettingsFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        SwitchCompat view = new SwitchCompat(inflater.getContext());
        // 16 dp of padding on every side, converted to pixels by Screen.dp.
        view.setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16));
        view.setText(R.string.music_headset_notification_setting);
        view.setChecked(prefs.getBoolean("showMusicSuggestNotification", true));
        view.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("showMusicSuggestNotification", checked).apply());
        return view;
    }
}
