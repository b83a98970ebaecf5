/*
 * Builds the notification settings screen from a preferences XML, then removes entries that don't
 * apply: the ringtone, heads-up and vibrate items go when PushSettings2 reports pushes disabled
 * (heads-up also below API 21), and the badge toggle goes when badge counters aren't supported.
 * When kept, the ringtone item opens a picker through RingtonePreference, gets the picker result
 * back through onActivityResult, and refreshes its summary through updateRingtoneSummary on each
 * change. The ringtonePreference field is set only in onCreate and only when pushes are enabled.
 */
package com.renrero.next.fragments;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.vk.pushes.PushSettings2;
import com.renrero.next.AppInfo;
import com.renrero.next.ui.RingtonePreference;
import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationSettingsFragment extends ToolbarFragment {
    /**
     * Stays null when pushes are disabled, so onActivityResult must check it before forwarding
     * results.
     */
    private RingtonePreference ringtonePreference = null;

    /**
     * Sets the ringtone summary to the ringtone's title, the "no sound" string for an empty URI,
     * or "Unknown" when RingtoneManager can't resolve the URI; a null argument means use the
     * stored value, or the system notification sound if nothing is stored.
     */
    private void updateRingtoneSummary(String uri) {
        android.support.v7.preference.Preference ringtonePref = this.findPreference("notifyRingtone");
        String ringtoneUri;
        if(uri == null) {
            ringtoneUri = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("notifyRingtone", "content://settings/system/notification_sound");
        } else {
            ringtoneUri = uri;
        }

        Ringtone ringtone = RingtoneManager.getRingtone(this.getActivity(), Uri.parse(ringtoneUri));
        boolean known;
        // An empty URI means silent, so it counts as known even though no Ringtone is resolved for
        // it; for example "" ends up as the sett_no_sound text rather than "Unknown".
        if(ringtone != null || ringtoneUri.length() == 0) {
            known = true;
        } else {
            known = false;
        }

        Preference target;
        if(known) {
            if(ringtoneUri.length() > 0) {
                // Here the URI is non-empty and known, which means the ringtone was resolved, so
                // getTitle has an object to call.
                ringtoneUri = ringtone.getTitle(this.getActivity());
            } else {
                ringtoneUri = this.getString(com.renrero.next.R.string.sett_no_sound);
            }

            target = ringtonePref;
            uri = ringtoneUri;
        } else {
            target = ringtonePref;
            uri = "Unknown";
        }

        target.setSummary(uri);
    }

    @Override
    protected final int getTitleRes() {
        return com.renrero.next.R.string.notification_settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the first chance to consume the result; when the field is null or the
        // picker doesn't handle it, the base class does.
        if(ringtonePreference == null || !this.ringtonePreference.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromXml(com.renrero.next.R.xml.preferences_advanced_notifications);
        final android.support.v7.preference.PreferenceScreen screen = this.getPreferenceScreen();
        final boolean pushDisabled = PushSettings2.INSTANCE.isPushDisabled();
        android.support.v7.preference.Preference ringtonePref = this.findPreference("notifyRingtone");
        if(ringtonePref != null) {
            if(!pushDisabled) {
                ringtonePref.setOnPreferenceChangeListener(new android.support.v7.preference.Preference.OnPreferenceChangeListener() {
                    public final boolean onPreferenceChange(android.support.v7.preference.Preference preference, Object newValue) {
                        NotificationSettingsFragment.this.updateRingtoneSummary((String)newValue);
                        return true;
                    }
                });
                // The cast relies on the XML declaring notifyRingtone as a RingtonePreference.
                this.ringtonePreference = (RingtonePreference)ringtonePref;
                ringtonePref.setOnPreferenceClickListener(new android.support.v7.preference.Preference.OnPreferenceClickListener() {
                    public final boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
                        NotificationSettingsFragment.this.ringtonePreference.showRingtonePicker(NotificationSettingsFragment.this);
                        return true;
                    }
                });
            } else {
                screen.removePreference(ringtonePref);
            }
        }

        if(android.os.Build.VERSION.SDK_INT < 21 || pushDisabled) {
            screen.removePreference(this.findPreference("notifyHeadsUp"));
        }

        if(pushDisabled) {
            screen.removePreference(this.findPreference("notifyVibrate"));
        }

        android.support.v7.preference.Preference badgePref = this.findPreference("notifyShortcutBadge");
        // The badge toggle stays only when the launcher supports badge counters and the device ID
        // doesn't equal the excluded value.
        if(ShortcutBadger.isBadgeCounterSupported(this.getActivity()) && !DeviceID.DevicecID().equals("Xiaomi")) {
            badgePref.setOnPreferenceChangeListener(new android.support.v7.preference.Preference.OnPreferenceChangeListener() {
                public final boolean onPreferenceChange(android.support.v7.preference.Preference preference, Object newValue) {
                    if(((Boolean)newValue).booleanValue()) {
                        // Turning badges on immediately shows the sum of the message and
                        // notification counters; turning them off clears the badge with a count of
                        // 0.
                        ShortcutBadger.applyCount(NotificationSettingsFragment.this.getActivity(), AppInfo.getMessagesCounter() + AppInfo.getNotificationsCounter());
                    } else {
                        ShortcutBadger.applyCount(NotificationSettingsFragment.this.getActivity(), 0);
                    }

                    return true;
                }
            });
        } else {
            screen.removePreference(badgePref);
        }

        if(!pushDisabled) {
            // Skipped when pushes are disabled because the ringtone preference was removed above,
            // so updateRingtoneSummary would find no preference to set.
            this.updateRingtoneSummary(null);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        view.setBackgroundColor(-1);
        return view;
    }
}
