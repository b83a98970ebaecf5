package com.renrero.next.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

/**
 * A sound setting: the system's sound picker chooses it, and the uri picked is kept as text, an
 * empty one for silence.
 */
public class RingtonePreference extends Preference {
    private static final int REQUEST_PICK = 1013;

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showRingtonePicker(Fragment fragment) {
        String current = getPersistedString(null);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
        if (current != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current.isEmpty() ? null : Uri.parse(current));
        }
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    /** True when the result was the picker's: the sound picked is then kept, unless the change listener refuses it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String value = picked != null ? picked.toString() : "";
            if (callChangeListener(value)) {
                persistString(value);
            }
        }
        return true;
    }
}
