/*
 * Runs on Robolectric alone, with no test server, showing NotificationSettingsFragment in a bare
 * activity through show(). show() also keeps that activity in a field for the started-activity
 * checks. One test clicks the ringtone preference, captures the ringtone picker intent and returns
 * an empty result, then reads the saved preference and its summary. The other turns notifications
 * off in the NotificationManager shadow before showing the screen and checks that the sound and
 * vibration preferences are absent. It then switches notifications back on for a second screen.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The notification settings: the sound is picked with the system's picker; with notifications off in the system, sound and vibration are not offered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /**
     * Set by show(); each call replaces it with a new activity.
     */
    private AppCompatActivity activity;

    private NotificationSettingsFragment show() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void silencePickedInThePickerIsKeptAndShown() {
        NotificationSettingsFragment fragment = show();
        assertEquals("Notifications", ((Toolbar) fragment.getView().findViewById(com.renrero.next.R.id.toolbar)).getTitle());
        fragment.findPreference("notifyRingtone").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // An OK result whose Intent carries no picked ringtone URI means silence in the ringtone
        // picker's result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        // The null default tells an unset key apart from the empty string stored for silence.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("notifyRingtone", null));
        assertEquals("No sound", fragment.findPreference("notifyRingtone").getSummary());
    }

    @Test
    public void withNotificationsOffSoundAndVibrationAreNotOffered() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The flag sits on the application's NotificationManager shadow and is set before show()
        // builds the screen.
        shadowOf(manager).setNotificationsEnabled(false);
        NotificationSettingsFragment fragment = show();
        assertNull(fragment.findPreference("notifyRingtone"));
        assertNull(fragment.findPreference("notifyVibrate"));
        // Turned back on so a fresh screen from show() offers vibration again.
        shadowOf(manager).setNotificationsEnabled(true);
        assertNotNull(show().findPreference("notifyVibrate"));
    }
}
