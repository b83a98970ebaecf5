package com.renrero.next.api;

/**
 * A community's full profile, as its page shows it.
 */
public class CommunityProfile extends ExtendedUserProfile {
}
