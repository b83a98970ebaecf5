package com.vk.profile.ui.header

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.auth.AuthManager

/**
 * The head of a user's or a community's page: the cover, the photo (or what stands in its place)
 * and the buttons: a message, joining a community, being its member, more actions. Each button's
 * tag names its action.
 */
class ProfileHeaderView(context: Context) : CommunityInfoItem(context) {
    val label: TextView? = findViewById(R.id.profile_label)
    val groupCover: VKImageView = findViewById(R.id.profile_cover)
    private val messageButton: View = findViewById(R.id.profile_btn_message)
    private val optionsButton: View = findViewById(R.id.profile_btn_options)
    private val editButton: View = findViewById(R.id.profile_btn_edit)
    private val addFriendButton: View = findViewById(R.id.profile_btn_add)
    val addButton = Part(findViewById(R.id.profile_btn_join))
    val actionButton = Part(findViewById(R.id.profile_btn_member))
    /** A closed page's photo: the photo stays out and its place is grey. */
    val deactivatedStub = Part(findViewById(R.id.profile_photo_overlay))
    val noPhotoStub = Part(findViewById(R.id.profile_photo_overlay))

    /** Back to the first look: no join or member button, the photo shown. */
    fun reset() {
        addButton.view.visibility = View.GONE
        actionButton.view.visibility = View.GONE
        messageButton.visibility = View.VISIBLE
        optionsButton.visibility = View.VISIBLE
        showPhoto()
    }

    fun setNameWithBadge(name: CharSequence, badge: Drawable) {
        badge.setBounds(0, 0, badge.intrinsicWidth, badge.intrinsicHeight)
        val text = SpannableStringBuilder(name).append("\u00a0 ")
        text.setSpan(ImageSpan(badge, DynamicDrawableSpan.ALIGN_BASELINE), text.length - 1, text.length, 0)
        profileName.text = text
    }

    /**
     * The page's name and the buttons it allows: no message to oneself or where messages are closed;
     * one's own page is edited, a user who is no friend yet (friend status 0) can be asked to be one.
     */
    fun setProfile(profile: ExtendedUserProfile) {
        // A community's holder has set its name (with its badge) already; a user's is the one just loaded.
        if (profile.user.uid > 0) profileName.text = profile.user.fullName
        val own = AuthManager.isCurrentUser(profile.user.uid)
        messageButton.visibility = if (own || !profile.canMessage) View.GONE else View.VISIBLE
        optionsButton.visibility = if (own) View.GONE else View.VISIBLE
        editButton.visibility = if (own) View.VISIBLE else View.GONE
        addFriendButton.visibility = if (!own && profile.user.uid > 0 && profile.friendStatus == 0 && !profile.isBlocked()) View.VISIBLE else View.GONE
    }

    fun setButtonsClick(listener: OnClickListener?) {
        messageButton.setOnClickListener(listener)
        optionsButton.setOnClickListener(listener)
        editButton.setOnClickListener(listener)
        addFriendButton.setOnClickListener(listener)
        addButton.view.setOnClickListener(listener)
        actionButton.view.setOnClickListener(listener)
    }

    fun hideActions() {
        messageButton.visibility = View.GONE
        optionsButton.visibility = View.GONE
        addButton.view.visibility = View.GONE
    }

    fun hidePhoto() {
        profilePhoto.visibility = View.INVISIBLE
    }

    fun showPhoto() {
        profilePhoto.visibility = View.VISIBLE
        deactivatedStub.view.visibility = View.GONE
    }

    fun loadPhoto(url: String?) {
        profilePhoto.load(url)
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = ProfileHeaderView(context)
    }
}
