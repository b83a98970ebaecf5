package com.renrero.next.api;

/**
 * A user's or community's full profile, as the profile screens show it.
 */
public class ExtendedUserProfile {

    /** Why the page is closed, or null while it is open. */
    public Deactivated deactivated;

    /**
     * Why a page is closed: its owner deleted it or it was banned.
     */
    public enum Deactivated {
        Deleted,
        Banned
    }
}
