package com.htc.htc600.htc600for4pda;

/**
 * The mod's location mask: where the app sends a place of the device (a story's location), each coordinate
 * is this one instead, so no real place leaves the device.
 */
public final class generatE {
    private generatE() {
    }

    public static double MaccID() {
        return 0.0;
    }
}
