package com.vk.newsfeed.posting

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.auth.AuthManager

/**
 * The "new post" row at the top of a wall: the signed-in user's avatar, a hint, and the community's
 * avatar when the post would go out in its name. A tap opens the posting screen for the wall's
 * owner; a tap on the attach shortcut opens it at its attach picker.
 */
class PostingHeader(context: Context) : LinearLayout(context), View.OnClickListener {
    private val avatarView = VKImageView(context)
    private val titleView = TextView(context)
    private val hintView = TextView(context)
    private val authorView = VKImageView(context)
    private val optionsView = ImageView(context)
    private var ownerId = 0
    private var ownerName: String? = null

    init {
        id = R.id.posting_header
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = Screen.dp(12)
        setPadding(pad, pad, pad, pad)
        val size = Screen.dp(36)
        addView(avatarView, LayoutParams(size, size))
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        texts.addView(titleView)
        texts.addView(hintView)
        titleView.setVisible(false)
        hintView.setText(R.string.profile_menu_post)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = pad })
        addView(authorView, LayoutParams(size, size))
        authorView.setVisible(false)
        optionsView.setImageResource(R.drawable.ic_attach_24)
        optionsView.setOnClickListener(this)
        addView(optionsView, LayoutParams(size, size))
        optionsView.setVisible(false)
        avatarView.load(AuthManager.getCurrent().photo)
        setOnClickListener(this)
    }

    /** A user's wall; own marks the signed-in user's own. */
    fun setOwner(ownerId: Int, own: Boolean) {
        this.ownerId = if (own) 0 else ownerId
        this.ownerName = null
    }

    /** A community's wall: its loaded profile names it. */
    fun setOwner(ownerId: Int, profile: ExtendedUserProfile?) {
        this.ownerId = ownerId
        this.ownerName = profile?.user?.fullName
    }

    fun bindProfile(profile: UserProfile) {
        ownerName = profile.fullName
    }

    fun showAuthor(uid: Int, photo: String?) {
        authorView.load(photo)
        authorView.setVisible(true)
    }

    fun hideAuthor() = authorView.setVisible(false)

    fun setHint(hint: String) {
        hintView.text = hint
    }

    /** The attach shortcut at the row's end, for the walls whose owner posts with attachments. */
    fun setOptionsVisible(visible: Boolean) = optionsView.setVisible(visible)

    fun setTitle(title: String) {
        titleView.text = title
        titleView.setVisible(true)
    }

    override fun onClick(v: View) {
        val builder = PostingFragmentBuilder.create()
        if (ownerId != 0) builder.setOwnerId(ownerId).setOwnerName(ownerName)
        if (v == optionsView) builder.withAttachPicker()
        builder.start(context)
    }
}
