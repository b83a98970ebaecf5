/*
 * Builds the blocks of info rows shown on a community profile page. createBlocks picks one of
 * three layouts from the profile's state: deactivated, banned, or content hidden. Otherwise it
 * builds the full layout. Each block is built from Provider lambdas that turn the CommunityProfile
 * into one item or null. Many items carry click actions that call back into the presenter or start
 * another fragment or activity. Spacing between blocks comes from dp offsets set on each
 * ItemsBlock.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.auth.AuthCheck
import com.vk.core.util.Screen
import com.vk.dto.profile.Address
import com.vk.emoji.EmojiManager
import com.vk.music.fragment.ArtistFragment
import com.vk.navigation.NavigationBuilder
import com.vk.newsfeed.items.posting.item.PostingHeaderFactory
import com.vk.profile.adapter.factory.BaseProfileFactory
import com.vk.profile.adapter.factory.details.DetailsFactory
import com.vk.profile.adapter.factory.sections.AddressSectionFactory
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory
import com.vk.profile.adapter.items.AppItem
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.ProfileHeaderItem
import com.vk.profile.adapter.items.ProfileWidgetItem
import com.vk.profile.adapter.items.ShowInfoItem
import com.vk.profile.adapter.items.GroupInviteItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.items.deactivation.GroupBanItem
import com.vk.profile.adapter.items.deactivation.TextItem
import com.vk.profile.presenter.CommunityProfilePresenter
import com.vk.profile.ui.header.CommunityInfoItem
import com.vk.profile.utils.CommunityUtils
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.TimeUtils
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.auth.AuthManager
import com.renrero.next.fragments.people.SearchableFriendsFragment
import com.renrero.next.fragments.PreviewFragment
import com.renrero.next.fragments.money.MoneyTransferFragment

/**
 * clickListener goes only to the header item, and itemClickHandler becomes the header's attach
 * listener. postingItemPresenter is passed to the base class and also kept here so the
 * suggest-post row can change its title.
 */
class ProfileInfoFactory(
    context: Context,
    presenter: CommunityProfilePresenter,
    private val postingItemPresenter: PostingHeaderFactory,
    private val clickListener: View.OnClickListener,
    private val itemClickHandler: (CommunityInfoItem) -> Unit) :
    ProfileInfoItemFactory<CommunityProfile>(context, presenter, postingItemPresenter) {

    /**
     * Address sections come from an AddressSectionFactory that shares this factory's context and
     * presenter.
     */
    override val sectionsFactory: ProfileSectionFactory<in CommunityProfile> = AddressSectionFactory(context, presenter)
    private val detailsFactory = DetailsFactory(context)

    /**
     * Returns the same DetailsFactory instance that showInfoItemFactory uses to build its detail
     * rows.
     */
    fun getDetailsFactory(): DetailsFactory {
        return detailsFactory
    }

    /**
     * Returns null when the community has no app buttons. Otherwise it returns one AppItem per
     * button, tagged with the presenter's owner id. The first image is set as a fallback before
     * the width scan, so a button whose images are all narrower than 24dp still shows something.
     */
    private val appButtonsFactory = ItemsProvider {
        if (it.appButtons.isEmpty()) return@ItemsProvider null

        it.appButtons.map {
            AppItem(it.id, it.title, presenter.getOwnerId()).apply {
                if (it.images.size > 0) {
                    setImageUrl(it.images[0].url)
                }
                // the first image at least 24dp wide replaces the default one
                for (image in it.images) {
                    if (image.width >= Screen.dp(24)) {
                        setImageUrl(image.url)
                        break
                    }
                }
            }
        }
    }

    /**
     * The checks run in a fixed order, so a community that is both deactivated and banned gets
     * only the deactivated layout. One that is banned and hidden gets only the ban layout.
     */
    override fun createBlocks(profile: CommunityProfile): Array<Block> {
        val community = profile as CommunityProfile
        var item: ItemsBlock
        if (community.isDeactivated()) {
            return arrayOf<Block>(ItemsBlock(headerFactory, documentsItemFactory))
        }
        if (community.banInfo != null) {
            return arrayOf<Block>(ItemsBlock(headerFactory, friendsItemFactory))
        }
        // Hidden content keeps the header, invite, status, members, about and show-info rows.
        // Contacts, event, address, wiki, website, artist, basic info and every later block are
        // left out.
        if (community.isContentHidden()) {
            item = ItemsBlock(
                    headerFactory,
                    linkItemFactory,
                    statusItemFactory,
                    membersItemFactory,
                    aboutItemFactory,
                    showInfoItemFactory
            )
            item.bottomOffset = Screen.dp(8)
            return arrayOf<Block>(item)
        }
        // The full layout lists its rows in display order, so reordering these arguments reorders
        // the rows on screen.
        item = ItemsBlock(
                headerFactory,
                contactsItemFactory,
                linkItemFactory,
                statusItemFactory,
                eventItemFactory,
                addressItemFactory,
                membersItemFactory,
                aboutItemFactory,
                wikiItemFactory,
                websiteItemFactory,
                artistItemFactory,
                basicInfo,
                showInfoItemFactory
        )
        item.bottomOffset = Screen.dp(8)
        // App buttons get their own block with 4dp padding above and below, which separates them
        // from the 8dp-padded main block.
        val appsItem = ItemsBlock(appButtonsFactory)
        appsItem.topOffset = Screen.dp(4)
        appsItem.bottomOffset = Screen.dp(4)
        val itemSections = ItemsBlock(sectionsInfo)
        // Only page type 2 gets the extra 8dp under the sections block from this check.
        if (community.pageType == 2) itemSections.bottomOffset = Screen.dp(8)
        if (community.pageType == 3 && community.playlists == null || community.playlists?.isEmpty() == true) itemSections.bottomOffset = Screen.dp(8)
        val extraInfo = ItemsBlock(extraInfo)
        extraInfo.bottomOffset = Screen.dp(8)
        extraInfo.topOffset = Screen.dp(8)
        // The blocks are returned in this order: main rows, app buttons, sections, widget, extra
        // info, suggest post.
        return arrayOf<Block>(item,
                appsItem,
                itemSections,
                ItemsBlock(summaryItemFactory),
                extraInfo,
                ItemsBlock(suggestPostItemFactory)
        )
    }

    /**
     * These factories are initialized in declaration order after the constructor starts, so
     * createBlocks must only run once construction has finished or they are still null.
     */
    private val headerFactory = Provider {
        // The header item is always produced, and it reports attach events through
        // itemClickHandler.
        ProfileHeaderItem(it, presenter, clickListener).apply {
            onAttachListener = itemClickHandler
        }
    }


    private val linkItemFactory = Provider {
        // The invite row appears only when the profile records who invited the viewer.
        if (it.invitedBy != null) GroupInviteItem(it, presenter) else null
    }


    private val statusItemFactory = Provider {
        // An empty activity shows a change-status prompt instead. Tapping plays the audio status
        // when one is set; otherwise it opens the status editor prefilled with the current
        // activity.
        if (CommunityUtils.showsStatus(it)) {
            val text = if (TextUtils.isEmpty(it.activity)) context.getString(R.string.change_status)
            else EmojiManager.getInstance().replaceEmoji(it.activity)
            OverviewInfoItem(R.drawable.ic_message_24, text, null).apply {
                action = if (it.audioStatus != null) {
                    Runnable { presenter.playTrack(it.audioStatus) }
                } else {
                    Runnable { com.vk.profile.ui.status.StatusEditor.show(context, presenter, it.activity) }
                }
            }
        } else {
            null
        }
    }


    private val eventItemFactory = Provider {
        // The row needs an event and a positive start time. For example, with a start of 1000 and
        // a server time of 900 it shows just the date. With a server time of 1100 it uses the
        // past-event string wrapping the same date.
        if (ProfileUtils.hasEvent(it) && it.eventStartTime > 0) {
            val text = if (it.eventStartTime > TimeUtils.getServerTimeSeconds()) TimeUtils.formatDate(it.eventStartTime) else
                context.getString(R.string.profile_event_past, TimeUtils.formatDate(it.eventStartTime))
            OverviewInfoItem(R.drawable.ic_recent_24, text, null)
        } else {
            null
        }
    }


    private val addressItemFactory = Provider {
        val isEventAddress = ProfileUtils.hasEvent(it)

        // An event with a non-empty city takes precedence. Only after that is the regular address
        // used, and then only when the page type is not 35.
        when {
            isEventAddress && !it.city.isNullOrEmpty() ->
                OverviewInfoItem(R.drawable.ic_place_24, it.city!!,  if (it.latitude != -9000.0) Runnable {
                    presenter.openAddressEditor(Address(it.user.fullName, it.city, it.latitude, it.longitude), true)
                } else null)
            it.address != null && it.pageType != 35 ->
                OverviewInfoItem(R.drawable.ic_place_24, ProfileUtils.getMainAddressText(it, context)!!, Runnable{
                    presenter.openAddressEditor(it.address!!, false)
                })
            else ->
                null
        }
    }

    private val membersItemFactory = Provider {
        // The friends line is added only when the friends_members counter exists and is above
        // zero. For example, 120 members and 5 friends give two lines, the members plural then the
        // friends plural.
        if (it.getCounter("members") > 0) {
            val membersCount = it.getCounter("members")
            val hasFriends = it.counters.containsKey("friends_members")
            val friendsCount = if (hasFriends) it.getCounter("friends_members") else 0

            val counter = resources.getQuantityString(R.plurals.profile_members, membersCount, membersCount)
            val text = TextFormatter.processString(when {
                friendsCount > 0 -> counter + "\n" + resources.getQuantityString(R.plurals.profile_friends, friendsCount, friendsCount)
                else -> counter
            })

            OverviewInfoItem(R.drawable.ic_users_24, text, Runnable{
                // The activity and the profile are asserted non-null, so a tap after the view
                // detaches throws. The gid argument is the negated owner id.
                val activity = presenter.getView().getActivity()!!
                val args = Bundle()
                args.putInt("gid", -presenter.getOwnerId())
                args.putCharSequence("title", activity.resources.getString(R.string.group_members))
                args.putInt("type", presenter.getProfile()!!.groupType)
                args.putBoolean("_can_go_back", true)
                NavigationBuilder(SearchableFriendsFragment::class.java, args).start(activity)
            }).apply {
                // Up to three member photos are added as details, taken from the front of the
                // members list.
                if(it.members != null && it.members.size > 0) {
                    (0 until Math.min(it.members.size, 3)).forEach { index ->
                        details.add(it.members[index].photo)
                    }
                }
            }
        } else {
            null
        }
    }


    private val aboutItemFactory = Provider {
        // Formatting is stripped before emoji are replaced, so the emoji spans are applied to
        // plain text.
        if (!TextUtils.isEmpty(it.about)) {
            val text = EmojiManager.getInstance().replaceEmoji(TextFormatter.stripFormatting(it.about))
            OverviewInfoItem(R.drawable.ic_note_24, text, null)
        } else {
            null
        }
    }

    private val contactsItemFactory = Provider {
        if (it.banInfo != null) GroupBanItem(context, it) else null
    }

    private val sendMoneyItemFactory = Provider {
        // The item's view inflates the shared show-info layout and gets its own id, label and
        // icon.
        if (!AuthCheck.needsAuthentication(presenter.getOwnerId()) || it.moneyTransferSettings == null || !it.moneyTransferSettings!!.isAvailable()) {
            null
        } else {
            ViewInfoItem(View.inflate(context, R.layout.profile_show_info, null).apply {
                id = R.id.profile_btn_send_money
                findViewById<TextView>(R.id.text)!!.text = context.getString(R.string.money_transfer_send_money)
                findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_money_transfer_24)
                setOnClickListener { _ ->
                    MoneyTransferFragment.Builder(presenter.getOwnerId(), it.user, "", "").setTransferSettings(it.moneyTransferSettings).start(context)
                }
            })
        }
    }

    private val wikiItemFactory = Provider {
        // The wiki row shows the page title and opens a preview for the owner with that title.
        if (TextUtils.isEmpty(it.wikiPage)) {
            null
        } else {
            ViewInfoItem(View.inflate(context, R.layout.profile_show_info, null).apply {
                id = R.id.profile_wiki
                findViewById<TextView>(R.id.text)!!.text = it.wikiPage
                findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_post_24)
                setOnClickListener { _ -> PreviewFragment.PreviewBuilder().setOwnerId(presenter.getOwnerId()).setTitle(it.wikiPage).start(context) }
            })
        }
    }

    private val websiteItemFactory = Provider {
        // Nothing is shown when the site field is empty.
        if (TextUtils.isEmpty(it.site)) {
            null
        } else {
            ViewInfoItem(View.inflate(context, R.layout.profile_show_info, null).apply {
                id = R.id.profile_website
                findViewById<TextView>(R.id.text)!!.text = it.site
                findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_link_24)
                setOnClickListener { _ ->
                    val url = it.site!!.let {
                        if (!it.startsWith("http://") && !it.startsWith("https://")) "http://$it" else it
                    }
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vklink://view/?$url")))
                }
            })
        }
    }

    private val artistItemFactory = Provider {
        // The artist row uses a fixed label and passes the group-wall refer and the artist id to
        // ArtistFragment.
        if (TextUtils.isEmpty(it.audioArtistId)) {
            null
        } else {
            ViewInfoItem(View.inflate(context, R.layout.profile_show_info, null).apply {
                id = R.id.profile_artist_id
                findViewById<TextView>(R.id.text)!!.setText(R.string.music_artist_card)
                findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_artist_24)
                setOnClickListener { view ->
                    ArtistFragment.Builder().setRefer(PlayerRefer.GROUP_WALL.getRef()).setArtistId(it.audioArtistId).start(view.context)
                }
            })
        }
    }

    /**
     * The widget block is filled only when the community has a widget.
     */
    private val summaryItemFactory = Provider { if(it.widget != null) ProfileWidgetItem(it) else null }


    /**
     * This provider never returns null and is used only by the banned layout.
     */
    private val friendsItemFactory = Provider {
        GroupBanItem(context, it)
    }

    /**
     * This provider never returns null and is used only by the deactivated layout.
     */
    private val documentsItemFactory = Provider {
        TextItem.GroupInactiveItem(context, it)
    }

    private val suggestPostItemFactory = Provider {
        // The first branch runs when posting is allowed and the page's user is not the current
        // user. The page must also be of group type 2 or the viewer must have an admin level above
        // zero. The second branch needs a logged-in user (uid above zero) who can suggest but not
        // post. It reuses the same holder, setting the suggest title on the shared
        // postingItemPresenter.
        if (!(!it.canPost
                || it.user.uid == AuthManager.getCurrent().getUid()
                || (it.groupType != 2 && it.adminLevel <= 0))) {
            createHolder(it)
        } else if (AuthManager.getCurrent().getUid() > 0 && it.canSuggest && !it.canPost) {
            val holder = createHolder(it)
            postingItemPresenter.setTitle(context.getString(R.string.profile_suggest_post))
            holder
        } else {
            null
        }
    }

    private val showInfoItemFactory = Provider {
        // The row is omitted when the details factory builds no items. Otherwise the built list
        // replaces the empty one passed to the constructor.
        val items = detailsFactory.build(it)
        if (items.isNotEmpty()) {
            ShowInfoItem(it, presenter, arrayListOf()).apply { this.items = items }
        } else {
            null
        }
    }
}
