package com.renrero.next.mods;

/**
 * The round-messages mod: maps a theme attribute to the one its look reads. With the mod off,
 * every attribute maps to itself.
 */
public final class RoundMsgs {

    private RoundMsgs() {
    }

    public static int get(int attrResId) {
        return attrResId;
    }
}
