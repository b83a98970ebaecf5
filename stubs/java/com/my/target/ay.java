/*
 * Stand-in for the myTarget ad SDK (not served by a registry; the ad service is not rebuilt): its
 * debug switch, which the audio ad session turns on.
 */
package com.my.target;

public final class ay {
    public static boolean a;

    private ay() {
    }
}
