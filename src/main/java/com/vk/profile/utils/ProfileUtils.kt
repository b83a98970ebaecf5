package com.vk.profile.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.vk.core.preference.Preference
import com.renrero.next.api.ActionButton
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.auth.AuthManager

/**
 * What a profile page shows and allows, read from the loaded profile.
 */
object ProfileUtils {

    /** Users have positive ids; a community's page has its negative id. */
    @JvmStatic
    fun isUser(profile: ExtendedUserProfile) = profile.user.uid > 0

    @JvmStatic
    fun isCurrentUser(profile: ExtendedUserProfile) = AuthManager.isCurrentUser(profile.user.uid)

    /** Only the page's owner changes its photo. */
    @JvmStatic
    fun canEditPhoto(profile: ExtendedUserProfile) = isCurrentUser(profile)

    /** There is neither a photo to open nor one to change. */
    @JvmStatic
    fun isPhotoDisabled(profile: ExtendedUserProfile) = profile.isBlocked || !profile.hasPhoto && !canEditPhoto(profile)

    @JvmStatic
    fun hasPhotos(profile: ExtendedUserProfile) = profile.getCounter("photos") > 0

    /** The page is closed to the viewer. */
    @JvmStatic
    fun isClosed(profile: ExtendedUserProfile) = profile.profileClosed

    /** The user has put the viewer on the blacklist. */
    @JvmStatic
    fun isBlacklisted(profile: ExtendedUserProfile) = profile.blacklisted

    /** A field of the page shows unless the page is closed to the viewer; the owner sees every field. */
    @JvmStatic
    fun isFieldVisible(profile: ExtendedUserProfile, field: String) = !isClosed(profile) || isCurrentUser(profile)

    /** A user who takes no friend requests: the viewer can only follow the user's posts. */
    @JvmStatic
    fun isSubscriptionOnly(profile: ExtendedUserProfile) = isUser(profile) && !isCurrentUser(profile) && !profile.canSendFriendRequest

    /** A community with its wall turned off. */
    @JvmStatic
    fun isWallHidden(community: CommunityProfile) = community.wall == 0

    /** A community's photo opens when it has one of its own. */
    @JvmStatic
    fun isPhotoClickable(community: CommunityProfile) = !community.bigPhoto.isNullOrEmpty()

    /** An event community. */
    @JvmStatic
    fun hasEvent(profile: ExtendedUserProfile) = profile.groupType == 1

    /** The main address's title and street, or null without one. */
    @JvmStatic
    fun getMainAddressText(profile: ExtendedUserProfile, context: Context): CharSequence? {
        val address = profile.address ?: return null
        return listOf(address.title, address.address).filter { !it.isNullOrEmpty() }.joinToString(", ")
    }

    /** Remembers whether the viewer let the page's map show. */
    @JvmStatic
    fun setMapShown(shown: Boolean) {
        Preference.getDefaultPrefs().edit().putBoolean("profile_map_shown", shown).apply()
    }

    /** Opens what a community's call-to-action button leads to: its link, a call or a letter. */
    @JvmStatic
    fun handleActionButton(button: ActionButton, fragment: Fragment, profile: ExtendedUserProfile) {
        val intent = when {
            button.url != null -> Intent(Intent.ACTION_VIEW, Uri.parse(button.url))
            button.phone != null -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + button.phone))
            button.email != null -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + button.email))
            else -> return
        }
        fragment.startActivity(intent)
    }
}
