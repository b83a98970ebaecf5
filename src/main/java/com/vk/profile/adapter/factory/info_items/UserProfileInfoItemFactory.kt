/*
 * Builds the info items shown at the top of a user's profile and groups them into blocks. Each
 * provider is a lambda that turns an ExtendedUserProfile into one item, or returns null when the
 * profile lacks the data or visibility for it. createBlocks chooses which providers go into which
 * ItemsBlock depending on whether the profile is deactivated, blacklisted, closed or open, and
 * sets the spacing offsets. Tap actions open other screens through builders, passing the
 * presenter's owner id or the profile's user. The send-money button gets a pre-draw listener that
 * centers its text once the button is wide enough.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.vk.auth.AuthCheck
import com.vk.core.util.ContextUtils
import com.vk.core.util.LanguageUtils
import com.vk.core.util.Screen
import com.vk.dto.money.MoneyTransfer
import com.vk.emoji.EmojiManager
import com.vk.hints.HintsManager
import com.vk.navigation.NavigationBuilder
import com.vk.newsfeed.items.posting.item.PostingHeaderFactory
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.BaseProfileFactory
import com.vk.profile.adapter.factory.sections.PhotosSectionFactory
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.ShowInfoItem
import com.vk.profile.adapter.items.UserHeaderItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.items.extra.CountersItem
import com.vk.profile.adapter.items.extra.ExtraInfoItem
import com.vk.profile.adapter.items.extra.LiveItem
import com.vk.profile.adapter.items.deactivation.TextItem
import com.vk.profile.data.DetailsItem
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.presenter.ProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.ui.header.CommunityInfoItem
import com.vk.profile.ui.status.StatusEditor
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.fragments.gifts.GiftsCatalogFragment
import com.renrero.next.fragments.money.MoneyTransferFragment
import com.renrero.next.fragments.money.MoneyTransferLinkHelper
import com.renrero.next.fragments.people.UserFriendsFragment
import com.renrero.next.fragments.search.SingleLoadFragment

/**
 * Takes the presenter as ProfilePresenter and casts it to
 * BaseProfilePresenter<ExtendedUserProfile> for the parent constructor. details feeds the details
 * item, and clickListener and onInfoClick are handed to the header item.
 */
class UserProfileInfoItemFactory(
    context: Context,
    presenter: ProfilePresenter,
    owner: PostingHeaderFactory,
    val details: ArrayList<DetailsItem>?,
    private val clickListener: View.OnClickListener,
    private val onInfoClick: (CommunityInfoItem) -> Unit
) : ProfileInfoItemFactory<ExtendedUserProfile>(context, presenter as BaseProfilePresenter<ExtendedUserProfile>, owner) {

    /**
     * The same cast is kept as a field so the sections factory, the status editor and the details
     * item can use the generic presenter API. The untyped presenter is still used directly for
     * playTrack and getOwnerId.
     */
    private val basePresenter = presenter as BaseProfilePresenter<ExtendedUserProfile>
    override val sectionsFactory: ProfileSectionFactory<in ExtendedUserProfile> = PhotosSectionFactory(context, basePresenter)

    /**
     * The header is part of every layout in createBlocks. onInfoClick is attached after
     * construction through attachListener rather than passed to the constructor.
     */
    private val headerProvider = Provider { profile ->
        UserHeaderItem(profile, presenter, clickListener).also {
            it.attachListener = onInfoClick
        }
    }

    /**
     * Shows the status line when the activity text is non-empty, or on the user's own profile,
     * where an empty activity becomes the "change status" prompt. For the tap action an audio
     * status wins and plays the track, even on the user's own profile. Otherwise the own profile
     * opens the status editor with the current text, and another user's text-only status gets no
     * action.
     */
    private val statusProvider = Provider { profile ->
        when {
            !TextUtils.isEmpty(profile.activity) || ProfileUtils.isCurrentUser(profile) -> {
                val text = if (!TextUtils.isEmpty(profile.activity))
                    EmojiManager.getInstance().replaceEmoji(profile.activity)
                else
                    context.getString(R.string.change_status)

                OverviewInfoItem(R.drawable.ic_message_24, text, null).also { item ->
                    when {
                        profile.audioStatus != null ->
                            item.action = Runnable { presenter.playTrack(profile.audioStatus) }
                        ProfileUtils.isCurrentUser(profile) ->
                            item.action = Runnable {
                                StatusEditor.show(context, basePresenter, profile.activity)
                            }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Needs a visible friends field and a positive friends counter. mutual_friends is read only
     * when the key exists, else it counts as 0. Example: 120 friends and 5 mutual gives the
     * friends plural for 120, then " • ", then the mutual plural for 5. With 0 mutual only the
     * first part is kept, and the result goes through TextFormatter.processString.
     */
    private val friendsProvider = Provider { profile ->
        when {
            ProfileUtils.isFieldVisible(profile, "friends") && profile.getCounter("friends") > 0 -> {
                val friendsCount = profile.getCounter("friends")
                val mutualFriendsCount = when {
                    profile.counters.containsKey("mutual_friends") -> profile.getCounter("mutual_friends")
                    else -> 0
                }

                val text = resources.getQuantityString(R.plurals.profile_friends, friendsCount, friendsCount).let {
                    when {
                        mutualFriendsCount > 0 -> it + " • " + resources.getQuantityString(
                            R.plurals.profile_mutual_friends,
                            mutualFriendsCount,
                            mutualFriendsCount
                        )
                        else -> it
                    }
                }.run {
                    TextFormatter.processString(this)
                }

                OverviewInfoItem(R.drawable.ic_users_24, text, null).also { item ->
                    if (!ProfileUtils.isClosed(profile) || mutualFriendsCount > 0) {
                        // The action is set only when a list can be opened: any friends on an open
                        // profile, or mutual friends on a closed one. isClosed is checked again at
                        // tap time, so a closed profile opens the list in mutual mode with the
                        // mutual title, and an open one lists all friends under the first name.
                        item.action = Runnable {
                            val mutualFriends = ProfileUtils.isClosed(profile)
                            SingleLoadFragment.ListFragmentBuilder()
                                .setUserId(presenter.getOwnerId())
                                .setTitle(when {
                                    !mutualFriends -> resources.getString(R.string.friends_of_user, profile.firstName)
                                    else -> resources.getString(R.string.mutual_friends)
                                })
                                .setMutual(mutualFriends)
                                .start(context)
                        }
                    }

                    // Adds the photos of at most the first three friends as details. With 10
                    // friends that is indices 0, 1 and 2; with 2 friends both are added.
                    if (profile.friends != null && profile.friends.size > 0) {
                        for (i in 0 until Math.min(profile.friends.size, 3)) {
                            item.details.add(profile.friends[i].photo)
                        }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Followers are left out when live is enabled; the live block takes that case in the open
     * layout. A tap opens UserFriendsFragment with the presenter's owner id as uid and a title
     * built from the first name.
     */
    private val followersProvider = Provider { profile ->
        when {
            !profile.liveEnabled && ProfileUtils.isFieldVisible(profile, "followers") && profile.counters.containsKey("followers") && profile.getCounter("followers") > 0 -> {
                val followers = profile.getCounter("followers")

                val text = resources.getQuantityString(
                    R.plurals.profile_followers,
                    followers,
                    followers
                ).run {
                    TextFormatter.processString(this)
                }

                val action = Runnable {
                    val args = Bundle().apply {
                        putInt("uid", presenter.getOwnerId())
                        putCharSequence("title", resources.getString(R.string.followers_of, profile.firstName))
                    }
                    NavigationBuilder(UserFriendsFragment::class.java, args).start(context)
                }

                OverviewInfoItem(R.drawable.ic_followers_24, text, action)
            }
            else -> null
        }
    }

    private val cityProvider = Provider { profile ->
        when {
            // Needs the city field to be visible and a non-empty city string, which is formatted
            // into the "lives in" text.
            ProfileUtils.isFieldVisible(profile, "city") && !TextUtils.isEmpty(profile.city) -> {
                val text = context.getString(R.string.profile_lives_in, profile.city)
                OverviewInfoItem(R.drawable.ic_home_24, text as CharSequence, null)
            }
            else -> null
        }
    }

    private val workEducationProvider = Provider { profile ->
        when {
            // Only the last career entry is considered, and only when its until is 0. If this
            // branch fails for any reason, including a hidden work field, the education branch
            // below is tried. So at most one of the work or education lines appears.
            ProfileUtils.isFieldVisible(profile, "work") && profile.career != null && profile.career.size > 0 && profile.career.get(profile.career.size - 1)
                .until == 0 -> {
                val job = profile.career[profile.career.size - 1]
                val text = context.getString(R.string.profile_works_at,
                    if (job.group != null) job.group.name else job.title)

                OverviewInfoItem(R.drawable.ic_work_24, text as CharSequence, null).also { item ->
                    if (job.group != null) {
                        item.details.add(job.group.photo)
                        item.action = Runnable {
                            val args = Bundle()
                            args.putInt("id", -job.group.id)
                            ProfileActivities.ProfileBuilder(-job.group.id).start(context)
                        }
                    }
                }
            }
            ProfileUtils.isFieldVisible(profile, "education") && profile.universities != null && profile.universities.size > 0 -> {
                // Uses the last university in the list.
                val university = profile.universities[profile.universities.size - 1]
                var text = university.name
                // A positive graduation year appends its last two digits zero-padded. For example
                // 2009 gives 9, so " '09" is appended; 0 appends nothing.
                if (university.graduation > 0) {
                    text += String.format(" '%02d", (university.graduation % 100))
                }
                OverviewInfoItem(R.drawable.ic_education_24, text as CharSequence, null)
            }
            else -> null
        }
    }

    /**
     * Together with nonAdStatusProvider this splits createHolder by isCurrentUser. Both require
     * canPost, so at most one of them yields an item for a given profile.
     */
    private val adStatusProvider = Provider { profile ->
        when {
            profile.canPost && ProfileUtils.isCurrentUser(profile) -> createHolder(profile)
            else -> null
        }
    }

    /**
     * Returns null for a deactivated profile, a profile with banInfo, or the user's own profile.
     * The gift button is always wired. The money button is wired only when canSendMoney holds, and
     * is set to GONE otherwise.
     */
    private fun createSendButtons(profile: ExtendedUserProfile): BaseInfoItem? {
        val canSendMoney = AuthCheck.needsAuthentication(profile.user.uid) && profile.moneyTransferSettings != null && profile.moneyTransferSettings.isAvailable()
        return if (!profile.isDeactivated() && profile.banInfo == null && !ProfileUtils.isCurrentUser(profile)) {
            val view = View.inflate(context, R.layout.profile_money_gift_buttons, null)
            ViewInfoItem(view).also { item ->
                item.setViewType(6)
                // The non-null assertions assume the inflated layout contains both ids; a missing
                // id throws.
                val button = view.findViewById<View>(R.id.profile_send_gift)!!
                val sendMoney = view.findViewById<View>(R.id.profile_send_money)!!
                button.setOnClickListener {
                    GiftsCatalogFragment.show(context, profile.user, "profile")
                }
                if (canSendMoney) {
                    sendMoney.setOnClickListener {
                        // When moneyTransferStatus is 3 and the hint has not been shown yet, a
                        // hint dialog appears. Its first button opens the same transfer screen as
                        // the direct path, and its second opens the info URL for the current
                        // language. Otherwise the transfer screen opens straight away.
                        if (profile.moneyTransferStatus == 3 && HintsManager.shouldShow("profile:send_money_action")) {
                            HintsManager.Builder("profile:send_money_action", object : HintsManager.Button(context.getString(R.string.dialog_try_action)) {
                                override fun onClick() {
                                    MoneyTransferFragment.Builder(profile.user.uid, profile.user, "", "")
                                        .setTransferSettings(profile.moneyTransferSettings)
                                        .start(context)
                                }
                            }).setIcon(R.drawable.ic_money_transfer_56, context.resources.getColor(R.color.accent_blue))
                                .addButton(object : HintsManager.Button(context.getString(R.string.money_transfer_read_more)) {
                                    override fun onClick() {
                                        MoneyTransferLinkHelper.open(context, MoneyTransfer.getInfoUrl(LanguageUtils.getLanguage()))
                                    }
                                }).show(ContextUtils.findActivity(context)!!)
                        } else {
                            MoneyTransferFragment.Builder(profile.user.uid, profile.user, "", "")
                                .setTransferSettings(profile.moneyTransferSettings)
                                .start(context)
                        }
                    }
                    // The pre-draw listener is attached only on this path, where the button stays
                    // visible.
                    sendMoney.viewTreeObserver.addOnPreDrawListener(SendMoneyPreDrawListener(sendMoney))
                } else {
                    sendMoney.visibility = View.GONE
                }
            }
        } else null
    }

    /**
     * Returns null for the user's own profile; createSendButtons repeats that check and also
     * filters deactivated and banned profiles.
     */
    private val giftButtonsProvider = Provider { profile ->
        when (ProfileUtils.isCurrentUser(profile)) {
            true -> null
            else -> createSendButtons(profile)
        }
    }

    private val nonAdStatusProvider = Provider { profile ->
        when {
            profile.canPost && !ProfileUtils.isCurrentUser(profile) -> createHolder(profile)
            else -> null
        }
    }

    /**
     * Picks the female or male string from user.female and formats it with the first name. Unlike
     * most providers it never returns null.
     */
    private val blacklistedProvider = Provider { profile ->
        val text = context.getString(
            when {
                profile.user.female -> R.string.blacklisted_f
                else -> R.string.blacklisted_m
            },
            profile.user.firstName
        ) as CharSequence
        TextItem(text)
    }

    private val inactiveProvider = Provider { profile ->
        TextItem.ProfileInactiveItem(context, profile)
    }

    private val detailsProvider = Provider { profile ->
        when {
            // A null or empty details list produces no item.
            !details.isNullOrEmpty() -> ShowInfoItem(profile, basePresenter, details)
            else -> null
        }
    }

    private val countersProvider = Provider { profile ->
        var hasCounts = false
        // Stops at the first positive counter. An empty map, or one with only zero or negative
        // values, yields null.
        for (v in profile.counters.entries) {
            if (v.value > 0) {
                hasCounts = true
                break
            }
        }
        if (hasCounts) CountersItem(profile) else null
    }

    private val extraInfoProvider = Provider { profile ->
        ExtraInfoItem(profile)
    }

    private val liveProvider = Provider { profile ->
        if (ProfileUtils.isCurrentUser(profile) && profile.liveEnabled) {
            LiveItem(profile)
        } else null
    }

    // Block layout differs for deactivated, blacklisted, closed and regular profiles
    override fun createBlocks(profile: ExtendedUserProfile): Array<Block> {
        val blocks: Array<Block>
        // The checks run in this order, so a profile that is both deactivated and blacklisted gets
        // the inactive layout. Both of the first two cases produce a single header block with the
        // default padding below it.
        if (profile.isDeactivated()) {
            val header = ItemsBlock(headerProvider, inactiveProvider)
            header.bottomOffset = Screen.defaultPadding(context)
            blocks = arrayOf<Block>(header)
        } else if (ProfileUtils.isBlacklisted(profile)) {
            val header = ItemsBlock(headerProvider, blacklistedProvider)
            header.bottomOffset = Screen.defaultPadding(context)
            blocks = arrayOf<Block>(header)
        } else if (ProfileUtils.isClosed(profile)) {
            // The closed layout leaves out followers, live, the status holders and the content
            // sections. It adds gift buttons, a counters block with 8dp above and 16dp below, and
            // extra info.
            val header = ItemsBlock(headerProvider, statusProvider, friendsProvider, cityProvider,
                workEducationProvider, getHeaderExtraProvider(), detailsProvider)
            header.bottomOffset = Screen.dp(8)
            val giftButtons = ItemsBlock(giftButtonsProvider)
            val counters = ItemsBlock(countersProvider)
            counters.topOffset = Screen.dp(8)
            counters.bottomOffset = Screen.dp(16)
            val extraInfo = ItemsBlock(extraInfoProvider)
            blocks = arrayOf<Block>(header, giftButtons, counters, extraInfo)
        } else {
            // The open layout adds followers to the header, then returns live, adStatus, gift
            // buttons, content, its footer and nonAdStatus in that order.
            val header = ItemsBlock(headerProvider, statusProvider, friendsProvider, followersProvider,
                cityProvider, workEducationProvider, getHeaderExtraProvider(), detailsProvider)
            header.bottomOffset = Screen.dp(8)
            val live = ItemsBlock(liveProvider)
            live.separated = true
            val adStatus = ItemsBlock(adStatusProvider)
            val giftButtons = ItemsBlock(giftButtonsProvider)
            val content = ItemsBlock(getContentProvider())
            // Main sections 2 (topics), and 3 (music) with no playlists, get extra bottom padding. Others keep the
            // block's default.
            if (profile.mainSection == 2) {
                content.bottomOffset = Screen.dp(8)
            }
            if (profile.mainSection == 3 && (profile.playlists == null || profile.playlists.isEmpty())) {
                content.bottomOffset = Screen.dp(8)
            }
            val contentFooter = ItemsBlock(getContentFooterProvider())
            val nonAdStatus = ItemsBlock(nonAdStatusProvider)
            blocks = arrayOf<Block>(header, live, adStatus, giftButtons, content, contentFooter, nonAdStatus)
        }
        return blocks
    }

}

/**
 * Runs before each draw of the money button. Once the button is visible and half its width is at
 * least the sum of its horizontal paddings, it sets the text gravity to center and removes itself.
 * Example: width 200 with 40 + 40 padding gives 100 >= 80, so it is centered. Width 120 gives 60 <
 * 80, so the listener stays and checks again on the next frame. Returning true never cancels the
 * draw, and the cast assumes the view is a TextView.
 */
private class SendMoneyPreDrawListener(val button: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (button.visibility == View.VISIBLE && button.width / 2 >= button.paddingLeft + button.paddingRight) {
            (button as TextView).gravity = Gravity.CENTER
            button.viewTreeObserver.removeOnPreDrawListener(this)
        }
        return true
    }
}
