package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.annotation.XmlRes;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * A settings list: the preferences of the xml files that the screen adds, kept in the app's default
 * preferences.
 */
public class MaterialPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public void addPreferencesFromXml(@XmlRes int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }
}
