package com.renrero.next.mods;

/**
 * The calls' sounds of the mod settings: a sound file the user chose for a call's event, under "voip_sound_" and the
 * event's name.
 */
public class VoipMod {

    /** The chosen sound's uri for the event, or null for the app's own. */
    public static String getRingtone(Object event) {
        return SOVA.prefs().getString("voip_sound_" + event, null);
    }
}
