/*
 * Turns a profile into list items for its main section and walks the secondary sections a profile
 * can show. createItems switches on the integer mainSection, using the ids that getSectionId
 * assigns. Each branch returns a ShowAllItem header followed by content items, or null when the
 * matching counter is not positive. forEachSection picks one of three fixed SectionInfo orders. It
 * drops sections with no counter, sections already rendered as the main section and empty
 * sections, then feeds the survivors to a callback until that callback returns true.
 * hasVisibleSections reuses that walk to ask whether at least one section survives.
 */
package com.vk.profile.adapter.factory.sections

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.ResourceHelper
import com.vk.core.util.Screen
import com.vk.lists.spacing.SpacingDecoration
import com.vk.music.dto.Playlist
import com.vk.music.view.adapter.ItemAdapter
import com.vk.music.view.adapter.PlaylistBinder
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.MusicItem
import com.vk.profile.adapter.items.ShowAllItem
import com.vk.profile.adapter.items.TopicItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.media.MarketFeedAdapter
import com.vk.profile.adapter.media.PhotoFeedAdapter
import com.vk.profile.adapter.media.VideoFeedAdapter
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.player.PlayerState
import com.renrero.next.auth.AuthChecker
import com.renrero.next.fragments.photos.PhotoAlbumFragment
import me.brasavel.appkit.c.ViewHelper
import me.brasavel.appkit.views.UsableRecyclerView
import java.text.NumberFormat
import java.util.ArrayList

/**
 * Builds the items of the profile's main section and iterates over the sections
 * that are shown for a profile.
 */
open class ProfileSectionFactory<T : ExtendedUserProfile>(
    private val context: Context,
    open val presenter: BaseProfilePresenter<T>
) {

    /**
     * Each branch checks its own counter before building anything, and any mainSection outside
     * 1..5 yields null. Branches 2 and 3 leave through explicit returns, while the others yield
     * the value of the when.
     */
    open fun createItems(profile: T): List<BaseInfoItem>? {
        return when (profile.mainSection) {
            1 -> {
                // Unlike PhotosSectionFactory, this branch checks neither containsKey nor
                // isPhotosHidden. It relies on getCounter("photos") alone.
                if (profile.getCounter("photos") > 0) {
                    val callback = Runnable { presenter.showMessage("photos") }
                    // Only the album title goes through escape. The count suffix is appended
                    // afterwards, so its /c…/e markup is still processed. The number shown comes
                    // from mainAlbum, or from the "photos" counter when there is no main album.
                    val text = TextFormatter.processString(
                        TextFormatter.escape(if (profile.mainAlbum != null) profile.mainAlbum.title else context.getString(
                            R.string.all_photos)
                        ) +
                                "  /cFF909499" + NumberFormat.getInstance().format(profile.mainAlbum?.size ?: profile.getCounter("photos")) + "/e"
                    )
                    // Tapping the header opens the album fragment built from mainAlbum. mainAlbum
                    // is passed even when it is null, which is the case where the counter fallback
                    // supplied the count.
                    val onClick = Runnable {
                        PhotoAlbumFragment.PhotoAlbumFragmentBuilder(profile.mainAlbum).open(context)
                    }
                    // Two actions are wired here. textAction shows the "photos" message, while the
                    // header's main click opens the album fragment.
                    val infoItem = ShowAllItem(context, text, onClick, true).apply {
                        textAction = callback
                    }
                    val adapter = View.inflate(
                        context, com.renrero.next.R.layout.profile_photo_feed, null) as UsableRecyclerView
                    // An owner-album adapter is used when mainAlbum exists; otherwise a
                    // profile-wide adapter is used. Both receive the strip view itself.
                    val photoFeedAdapter =
                        if (profile.mainAlbum != null) {
                            PhotoFeedAdapter.PhotoFeedOwnerAdapter(presenter, profile, adapter)
                        } else {
                            PhotoFeedAdapter.PhotoFeedProfileAdapter(presenter, profile, adapter)
                        }
                    adapter.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                    adapter.adapter = photoFeedAdapter
                    adapter.clipToPadding = false
                    adapter.isFocusable = false
                    adapter.addItemDecoration(PhotoFeedDecoration())

                    // The height is fixed with ViewHelper.dp(120f).
                    listOf(infoItem, ViewInfoItem(adapter).apply {
                        // The apply block runs at once, so the strip has its fixed 120dp height
                        // before the list is returned.
                        adapter.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp(120f))
                    })
                } else {
                    null
                }
            }
            // The header count comes from the "topics" counter, not from topics.size. For example,
            // a counter of 12 with 3 loaded topics gives a header reading 12 above 3 TopicItem
            // rows.
            2 -> {
                if (profile.getCounter("topics") > 0) {
                    val adapters = ArrayList<BaseInfoItem>()
                    val text = TextFormatter.processString(context.getString(R.string.topics) + "  /cFF909499" + NumberFormat.getInstance().format(profile.getCounter("topics")) + "/e")
                    val onClick = Runnable { presenter.showMessage("topics") }
                    adapters.add(ShowAllItem(context, text, onClick, true))

                    profile.topics.forEach {
                        adapters.add(TopicItem(profile, presenter.getOwnerId(), it))
                    }
                    return adapters
                }
                return null
            }
            3 -> {
                // If playlists is non-null and non-empty, the method returns early with a playlist
                // strip. Otherwise, including when playlists is null, it falls through to the
                // per-track list below.
                if (profile.getCounter("audios") > 0) {
                    profile.playlists?.let {
                        if (it.isNotEmpty()) {
                            val text = TextFormatter.processString(context.getString(R.string.music))
                            val onClick = Runnable { presenter.showMessage("audios") }
                            val infoItem = ShowAllItem(context, text, onClick, true).apply {
                                // This header uses view type 2 and shows no count, unlike every
                                // other header built in this method.
                                setViewType(2)
                            }
                            val adapter =
                                ItemAdapter.Builder<Playlist>(LayoutInflater.from(context))
                                    .layoutRes(com.renrero.next.R.layout.music_playlist_item2)
                                    .binder(PlaylistBinder(ResourceHelper.getInstance(context)))
                                    .clickListener(PlaylistClickListener)
                                    .longClickListener(PlaylistLongClickListener)
                                    .build()
                            // Stable ids are enabled before the adapter is attached to the
                            // RecyclerView. RecyclerView does not allow changing this once
                            // observers are registered.
                            adapter.setHasStableIds(true)
                            val recyclerView = View.inflate(
                                context,
                                com.renrero.next.R.layout.profile_playlists_feed,
                                null
                            ) as RecyclerView
                            // The strip is horizontal with 16dp spacing between items, and nested
                            // scrolling is turned off for it inside the profile list.
                            recyclerView.setHasFixedSize(true)
                            recyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                            recyclerView.setAdapter(adapter)
                            val itemSpacing = Screen.dp(16)
                            recyclerView.addItemDecoration(SpacingDecoration(itemSpacing))
                            recyclerView.setNestedScrollingEnabled(false)
                            // The items are set only after the adapter is attached.
                            adapter.setItems(it)
                            return listOf(infoItem, ViewInfoItem(recyclerView))
                        }
                    }
                    // This fallback builds a counted header plus one MusicItem per entry in
                    // profile.audios.
                    val adapterInfoItem = ArrayList<BaseInfoItem>()
                    val text = TextFormatter.processString(context.getString(R.string.music) + "  /cFF909499" + NumberFormat.getInstance().format(profile.getCounter("audios")) + "/e")
                    val onClick = Runnable {
                        presenter.showMessage("audios")
                    }
                    adapterInfoItem.add(ShowAllItem(context, text, onClick, true))

                    profile.audios.forEach {
                        adapterInfoItem.add(MusicItem(it) {
                            // If the tapped track is already the current one, playback is only
                            // toggled. Otherwise, playback of its track id is requested only if
                            // AuthChecker.check(context) passes. When the check fails, nothing
                            // happens.
                            when {
                                // if same as playing state now
                                AudioFacade.isCurrentTrack(it.track.ownerId, it.track.trackId) -> AudioFacade.togglePlayPause()
                                AuthChecker.check(context)
                                    && (!AudioFacade.isCurrentTrack(it.track.ownerId, it.track.trackId) || AudioFacade.getPlayerState() == PlayerState.IDLE) -> presenter.requestTrackPlayback(it.track.trackId)
                                else -> Unit
                            }
                        })
                    }
                    return adapterInfoItem
                }
                return null
            }
            4 -> {
                // The videos branch reuses the photo feed layout but is 160dp tall, compared with
                // 120dp for photos. The selector is drawn on top of the items.
                if (profile.getCounter("videos") > 0) {
                    val text = TextFormatter.processString(context.getString(R.string.videos) + "  /cFF909499" + NumberFormat.getInstance().format(profile.getCounter("videos")) + "/e")
                    val onClick = Runnable { presenter.showMessage("videos") }
                    val info = ShowAllItem(context, text, onClick, true)
                    val adapter = VideoFeedAdapter(presenter, profile.videos)

                    val photoFeed = View.inflate(
                        context, com.renrero.next.R.layout.profile_photo_feed, null) as UsableRecyclerView
                    // The strip shares the photos' layout: its own id keeps its row type apart from theirs.
                    photoFeed.id = com.renrero.next.R.id.profile_video_feed
                    photoFeed.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                    photoFeed.adapter = adapter
                    photoFeed.setDrawSelectorOnTop(true)
                    photoFeed.clipToPadding = false
                    photoFeed.addItemDecoration(VideoFeedDecoration())

                    listOf(info, ViewInfoItem(photoFeed).apply {
                        photoFeed.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp(160f))
                    })
                } else {
                    null
                }
            }
            5 -> {
                // The same callback serves as both the click action and the text action, and the
                // button reads "show all". Unlike the photo and video strips, this one sets no
                // layout params and is not made non-focusable.
                if (profile.getCounter("market") > 0) {
                    val market = profile.getCounter("market")
                    val callback = Runnable { presenter.showMessage("market") }
                    val text = TextFormatter.processString(context.getString(R.string.goods) + "  /cFF909499" + NumberFormat.getInstance().format(market) + "/e")
                    val info = ShowAllItem(context, text, callback, true).apply {
                        textAction = callback
                        buttonText = context.getString(R.string.show_all)
                    }
                    val adapter = View.inflate(context, com.renrero.next.R.layout.profile_market_feed, null) as UsableRecyclerView
                    // The market adapter receives the owner id, the goods list, the strip view and
                    // marketMode.
                    val marketFeedAdapter = MarketFeedAdapter(presenter.getOwnerId(), profile.goods, adapter, profile.marketMode)
                    adapter.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                    adapter.adapter = marketFeedAdapter
                    adapter.clipToPadding = false
                    adapter.addItemDecoration(MarketFeedDecoration())
                    listOf(info, ViewInfoItem(adapter))
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * A null counters map gives false straight away. Otherwise the callback records a hit and
     * returns true, so the walk stops at the first surviving section. For example, if only "gifts"
     * survives, the result is true.
     */
    fun hasVisibleSections(profile: T): Boolean {
        if(profile.counters == null) return false
        var isVisible = false
        forEachSection(profile) {isVisible = true; true}
        return isVisible
    }

    /**
     * The callback returns true to stop the walk. Because sequences are lazy, takeWhile calls the
     * action on each surviving section in order until it returns true. lastOrNull only serves as
     * the terminal step that drives the sequence, and its result is discarded.
     */
    fun forEachSection(profile: T, action: (SectionInfo) -> Boolean) {
        // An owner id of 0, or the current user's own profile, selects FALLBACK_ORDER. Any other
        // non-user profile selects DEFAULT_ORDER, and the remaining user profiles select
        // MEMBER_ORDER.
        val sequence = when {
            (presenter.getOwnerId() == 0) || ProfileUtils.isCurrentUser(profile) -> FALLBACK_ORDER.asSequence()
            !ProfileUtils.isUser(profile) -> DEFAULT_ORDER.asSequence()
            else -> MEMBER_ORDER.asSequence()
        }

        // Names in this list must have a positive count even when the membership exception below
        // would otherwise keep them.
        val zeroCounts = listOf("members")

        sequence
            .filter { section -> profile.hasCounter(section.name) }
            .filter { section ->
                when (section.name) {
                    "stories" -> !isSectionShown(profile, 6)
                    "photos" -> !isSectionShown(profile, 1)
                    "topics" -> !isSectionShown(profile, 2)
                    "audios" -> !isSectionShown(profile, 3)
                    "videos" -> !isSectionShown(profile, 4)
                    "market" -> !isSectionShown(profile, 5)
                    else -> true
                }
            }
            // check counter (for lists not show empty tabs)
            .filter {
                // A section is kept if its count is positive. For non-user profiles with
                // memberStatus of at least 2, it is also kept when its name is not in zeroCounts.
                // For example, a community with memberStatus 2 and "docs" at 0 keeps docs.
                profile.getCounter(it.name) > 0 || (!ProfileUtils.isUser(profile) && profile.memberStatus >= 2 && !zeroCounts.contains(it.name))
            }
            // check that market didnt filter completely
            .filter {
                (it.name != "market" || profile.getCounter("market") != 0)
            }
            .takeWhile { !action(it) }
            .lastOrNull()
    }

    /**
     * These are the section descriptors and fixed orders used by forEachSection. An smallIconRes
     * of 0 marks sections that carry only a large icon.
     */
    companion object {
        private val STORIES = SectionInfo(
            "stories",
            com.renrero.next.R.string.stories,
            0,
            com.renrero.next.R.drawable.ic_camera_36
        )
        private val PHOTOS = SectionInfo(
            "photos",
            com.renrero.next.R.string.photos,
            0,
            com.renrero.next.R.drawable.ic_camera_36
        )
        private val VIDEOS = SectionInfo(
            "videos",
            com.renrero.next.R.string.profile_counter_videos,
            0,
            com.renrero.next.R.drawable.ic_video_36
        )
        private val AUDIOS = SectionInfo(
            "audios",
            com.renrero.next.R.string.profile_counter_audios,
            com.renrero.next.R.drawable.ic_music_24,
            com.renrero.next.R.drawable.ic_music_36
        )
        private val PODCASTS = SectionInfo(
            "podcasts",
            com.renrero.next.R.string.profile_counter_podcasts,
            com.renrero.next.R.drawable.ic_podcast_24,
            com.renrero.next.R.drawable.ic_podcast_36
        )
        private val SUBSCRIPTIONS = SectionInfo(
            "subscriptions",
            com.renrero.next.R.string.profile_subscriptions,
            0,
            com.renrero.next.R.drawable.ic_users_36
        )
        private val GROUPS = SectionInfo(
            "groups", com.renrero.next.R.string.groups, 0, com.renrero.next.R.drawable.ic_users_36
        )
        private val DOCS = SectionInfo(
            "docs",
            com.renrero.next.R.string.docs,
            com.renrero.next.R.drawable.ic_document_24,
            com.renrero.next.R.drawable.ic_document_36
        )
        private val GIFTS = SectionInfo(
            "gifts",
            com.renrero.next.R.string.gifts,
            0,
            com.renrero.next.R.drawable.ic_gift_36
        )
        private val MARKET = SectionInfo(
            "market", com.renrero.next.R.string.goods, 0, com.renrero.next.R.drawable.ic_market_36
        )
        private val TOPICS = SectionInfo(
            "topics",
            com.renrero.next.R.string.topics,
            com.renrero.next.R.drawable.ic_discussions_24,
            com.renrero.next.R.drawable.ic_discussions_36
        )
        private val POSTS = SectionInfo(
            "posts",
            com.renrero.next.R.string.posts,
            0,
            com.renrero.next.R.drawable.ic_newsfeed_36
        )

        /**
         * These getters expose the private descriptors. DOCS has no getter, so outside this class
         * it is reachable only through DEFAULT_ORDER.
         */
        val storiesSection get() = STORIES
        val photosSection get() = PHOTOS
        val videosSection get() = VIDEOS
        val audiosSection get() = AUDIOS
        val podcastsSection get() = PODCASTS
        val subscriptionsSection get() = SUBSCRIPTIONS
        val groupsSection get() = GROUPS
        val giftsSection get() = GIFTS
        val marketSection get() = MARKET
        val topicsSection get() = TOPICS
        val postsSection get() = POSTS

        /**
         * This is the order for non-user profiles. It is the only order containing podcasts,
         * market and topics, and the only one without subscriptions, groups or gifts.
         */
        val DEFAULT_ORDER = arrayOf(
            STORIES,
            PODCASTS,
            MARKET,
            PHOTOS,
            TOPICS,
            DOCS,
            VIDEOS,
            AUDIOS
        )

        /**
         * This is the order for other users' profiles. It matches FALLBACK_ORDER except that docs
         * is absent.
         */
        private val MEMBER_ORDER = arrayOf(
            STORIES,
            PHOTOS,
            VIDEOS,
            AUDIOS,
            SUBSCRIPTIONS,
            GROUPS,
            GIFTS
        )

        /**
         * This order is used for the current user, or when the owner id is 0. It is the member
         * order with docs inserted before gifts.
         */
        private val FALLBACK_ORDER = arrayOf(
            STORIES,
            PHOTOS,
            VIDEOS,
            AUDIOS,
            SUBSCRIPTIONS,
            GROUPS,
            DOCS,
            GIFTS
        )

        /**
         * For user profiles, type 1 is treated as shown whenever photos are not hidden, whatever
         * mainSection is, so the "photos" tab is dropped from the walk. Non-user profiles count as
         * shown only when mainSection equals the type, the profile is not deactivated and the
         * counter is positive. Type 6 falls through to false in both cases, so stories is never
         * dropped by this check.
         */
        private fun isSectionShown(profile: ExtendedUserProfile, sectionType: Int): Boolean =
            when {
                (sectionType == 1 && ProfileUtils.isUser(profile)) -> {
                    !profile.isPhotosHidden
                }
                (profile.mainSection == sectionType && !ProfileUtils.isUser(profile) && !profile.isDeactivated()) -> {
                    when (sectionType) {
                        1 -> {
                            profile.getCounter("photos") > 0
                        }
                        2 -> {
                            profile.getCounter("topics") > 0
                        }
                        3 -> {
                            profile.getCounter("audios") > 0
                        }
                        4 -> {
                            profile.getCounter("videos") > 0
                        }
                        5 -> {
                            profile.getCounter("market") > 0
                        }
                        else -> false
                    }
                }
                else -> false
            }

        /**
         * This maps counter names to the mainSection ids used by createItems and isSectionShown.
         * Every other name maps to 0; for example, getSectionId("docs") returns 0.
         */
        fun getSectionId(name: String) =
            when (name) {
                PHOTOS.name -> 1
                TOPICS.name -> 2
                AUDIOS.name -> 3
                VIDEOS.name -> 4
                MARKET.name -> 5
                STORIES.name -> 6
                PODCASTS.name -> 7
                else -> 0
            }
    }

    /**
     * name doubles as the counter key passed to hasCounter and getCounter. smallIconRes is 0 when
     * a section has no small icon.
     */
    class SectionInfo(
            val name: String,
            @StringRes val titleRes: Int,
            @DrawableRes val smallIconRes: Int,
            @DrawableRes val largeIconRes: Int
    )
}
