package com.renrero.next.mods;

/**
 * The "don't read" switch of the mod settings: while it is on, reading a dialog is not told to the server, so the
 * other side does not see the messages read.
 */
public class DNR {

    public static boolean isDNREnabled(int dialogId) {
        return SOVA.prefs().getBoolean("dnr", false);
    }
}
