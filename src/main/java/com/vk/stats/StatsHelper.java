/*
 * Returns fixed strings used as ref and source labels, with no state and no arguments, so a result
 * never depends on which screen calls it. Five methods (getRef, currentRef, getDiscoverRef,
 * getDiscoverTitle, statView) return the one shared "discover" value, and each of the others
 * returns its own literal.
 */
package com.vk.stats;

/**
 * The names under which screens and lists report where an action came from: the "ref" and
 * "source" values sent with requests and statistics events.
 */
public final class StatsHelper {
    /**
     * Shared by the five discover getters, so a change here changes all of them at once.
     */
    private static final String DISCOVER = "discover";

    /**
     * Private and empty, so the class holds only static methods and is never instantiated.
     */
    private StatsHelper() {
    }

    public static String getRef() {
        return DISCOVER;
    }

    public static String currentRef() {
        return DISCOVER;
    }

    public static String getDiscoverRef() {
        return DISCOVER;
    }

    public static String getDiscoverTitle() {
        return DISCOVER;
    }

    public static String statView() {
        return DISCOVER;
    }

    public static String searchRef() {
        return "search";
    }

    public static String emptyQueryRef() {
        return "search_empty_query";
    }

    public static String recentsRef() {
        return "search_recents";
    }

    /**
     * Returns the same text as getRequestsSource below, but as a separate literal, so changing one
     * leaves the other as it is.
     */
    public static String requestsRef() {
        return "friends_requests";
    }

    public static String getRequestsSource() {
        return "friends_requests";
    }

    public static String friendsNearbyRef() {
        return "friends_nearby";
    }

    public static String friendsRecommendationsRef() {
        return "friends_recommendations";
    }

    public static String getPeopleHintsSource() {
        return "people_hints";
    }

    public static String getPeopleRecommendationsSource() {
        return "people_recommendations";
    }

    public static String getPeopleSearchSource() {
        return "people_search";
    }

    public static String getGroupsHintsSource() {
        return "groups_hints";
    }

    public static String getGroupsRecommendationsSource() {
        return "groups_recommendations";
    }

    public static String getGroupsSearchSource() {
        return "groups_search";
    }

    /**
     * From here the methods return single-word names; searchName repeats the value of searchRef as
     * its own literal, so the two must be kept in step by hand.
     */
    public static String contactsName() {
        return "contacts";
    }

    public static String googleName() {
        return "google";
    }

    public static String facebookName() {
        return "facebook";
    }

    public static String okName() {
        return "ok";
    }

    public static String twitterName() {
        return "twitter";
    }

    public static String searchName() {
        return "search";
    }
}
