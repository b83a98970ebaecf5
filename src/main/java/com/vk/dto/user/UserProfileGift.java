package com.vk.dto.user;

import com.renrero.next.UserProfile;

/**
 * The user whose gifts a gifts screen shows; the screen reads it back as a UserProfile.
 */
public class UserProfileGift extends UserProfile {
}
