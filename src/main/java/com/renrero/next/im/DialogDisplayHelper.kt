package com.renrero.next.im

import android.net.Uri
import com.vk.core.extensions.putObject
import com.vk.core.util.LazyFactory
import com.vk.core.util.Screen
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.isGroupPeer
import com.vk.im.engine.utils.isUserPeer
import com.vk.im.ui.formatters.DialogTitleFormatter
import com.renrero.next.UserProfile
import com.renrero.next.api.ExtendedUserProfile

/**
 * Helpers for building DialogExt objects from UserProfile data
 * and for resolving dialog titles and photos.
 */
object DialogDisplayHelper {

    /**
     * 64 dp is converted once and used as both width and height for every avatar lookup.
     */
    private val avatarSizePx = Screen.dpToPx(64f)
    private val formatter = LazyFactory.create { DialogTitleFormatter() }

    /**
     * Create a DialogExt whose members hold the user or group built from the profile.
     */
    @JvmStatic
    fun createDialogExt(peerId: Int, profile: UserProfile?): DialogExt {
        val dialog = Dialog(peerId)
        // A null profile, or a peer that is neither a user nor a group, gives empty members.
        val info: MembersInfo = if (profile != null) {
            when {
                isUserPeer(peerId) -> {
                    val user = ProfileConverter.toUser(profile)!!
                    MembersInfo(listOf(user), emptyList(), emptyList())
                }
                isGroupPeer(peerId) -> {
                    val group = ProfileConverter.toGroup(profile)!!
                    MembersInfo(emptyList(), emptyList(), listOf(group))
                }
                else -> MembersInfo()
            }
        } else {
            MembersInfo()
        }
        return DialogExt(dialog, info)
    }

    /**
     * Create a DialogExt from an ExtendedUserProfile.
     * The cached user also gets the profile's last seen time.
     */
    @JvmStatic
    fun createDialogExtFromExtended(peerId: Int, profile: ExtendedUserProfile?): DialogExt {
        val dialogExt = createDialogExt(peerId, profile?.user)
        val users = dialogExt.members.users
        // Only a user peer with a profile has a cached user here; group peers and a null profile
        // leave the members unchanged.
        val user = users.getCached(peerId)
        if (user != null) {
            val profiles = users.cached
            // last seen is stored in seconds, the user model expects milliseconds
            val newUser = user.copy(lastSeen = profile!!.lastSeen * 1000L)
            profiles.putObject(peerId, newUser)
        }
        return dialogExt
    }

    // --- Title ---

    /**
     * Get display title for a dialog given member info.
     * Uses the shared DialogTitleFormatter.
     */
    @JvmStatic
    fun getDisplayName(dialog: Dialog, info: MembersSimpleInfo): String {
        return formatter.get().format(dialog, info)
    }

    // --- Photo ---

    private fun getUserPhotoUrl(user: User?): String {
        // Returns an empty string, never null, when the user or a matching image is missing.
        return user?.getImage(avatarSizePx, avatarSizePx)?.url ?: ""
    }

    private fun getGroupPhotoUrl(group: Group?): String {
        return group?.getAvatarImage(avatarSizePx, avatarSizePx)?.url ?: ""
    }

    /**
     * Get photo URL for a dialog. For chats without a photo, builds a
     * vkchatphoto URI from the photos of up to four members.
     */
    @JvmStatic
    fun getDialogPhotoUrl(dialog: Dialog, info: MembersSimpleInfo): String {
        return when (dialog.peerType) {
            PeerType.USER -> getUserPhotoUrl(info.users.get(dialog.peerId))
            PeerType.GROUP -> getGroupPhotoUrl(info.groups.get(dialog.peerId))
            PeerType.EMAIL -> {
                info.emails.get(dialog.peerId)
                ""
            }
            PeerType.CHAT -> {
                // A chat without settings has no photo and yields an empty string.
                val chatSettings = dialog.chatSettings ?: return ""
                // Member photos are used only when the chat's own avatar has no image at this
                // size.
                var photoUrl = dialog.photo.findClosest(avatarSizePx, avatarSizePx)?.url
                if (photoUrl == null) {
                    // Each of the first four members adds a query parameter photo0 to photo3 in
                    // member order; a member without a photo adds an empty value, so indexes stay
                    // aligned. Three members give photo0, photo1 and photo2.
                    val uriBuilder = Uri.Builder().scheme("vkchatphoto").authority("c")
                    chatSettings.previewMembers
                        .take(4)
                        .map { member ->
                            when (member.getType()) {
                                MemberType.USER -> getUserPhotoUrl(info.users.get(member.getId()))
                                MemberType.GROUP -> getGroupPhotoUrl(info.groups.get(member.getId()))
                                MemberType.EMAIL -> {
                                    info.emails.get(member.getId())
                                    ""
                                }
                                MemberType.UNKNOWN -> ""
                            }
                        }
                        .forEachIndexed { idx, url ->
                            uriBuilder.appendQueryParameter("photo$idx", url)
                        }
                    photoUrl = uriBuilder.toString()
                }
                photoUrl
            }
            else -> ""
        }
    }
}
