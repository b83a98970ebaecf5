/*
 * Turns one news feed entry into an ordered list of AttachmentState rows, each tagged with an
 * integer view type. buildFeedItems appends rows in a fixed sequence: header, body text,
 * attachments, the repost chain, entry-specific blocks, then the footer and inline comments. After
 * that it stamps layout position, visibility, referrer and a shared PostInteract onto every row.
 * Attachment lists are expanded by buildAttachmentItems in two passes. The first pass gathers
 * media and GIFs into grouped rows, and the second pass emits one row per other attachment in list
 * order.
 */
package com.vk.newsfeed

import android.text.TextUtils
import com.vk.core.util.RegionUtils
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PhotoTags
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.dto.newsfeed.entries.Videos
import com.vk.dto.newsfeed.entries.widget.Widget
import com.vk.newsfeed.holders.inline.InlineCommentHolder
import com.vk.newsfeed.items.AttachmentItem
import com.vk.newsfeed.items.AttachmentListItem
import com.vk.newsfeed.items.ButtonItem
import com.vk.newsfeed.items.TextItem
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.ArticleAttachment
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.attachments.AudioPlaylistAttachment
import com.renrero.next.attachments.ContentAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.GeoAttachment
import com.renrero.next.attachments.GraffitiAttachment
import com.renrero.next.attachments.LinkAttachment
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.attachments.NoteAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.PodcastAttachment
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.attachments.PrettyCardAttachment
import com.renrero.next.attachments.SnippetAttachment
import com.renrero.next.attachments.StickerAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.attachments.VideoSnippetAttachment
import com.renrero.next.attachments.WikiAttachment
import com.renrero.next.audio.MusicTrack
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Analytics
import com.renrero.next.data.Groups
import com.renrero.next.data.PostInteract
import com.renrero.next.statistics.Statistic
import com.renrero.next.ui.entries.AttachmentState

/**
 * Keeps no state between calls and builds fresh lists each time, but it mutates the entries and
 * attachments passed in by setting interact data, muted and deleted flags, playlists and URLs.
 */
object FeedItemBuilder {

    /**
     * Rows are returned in the order they are appended below. When interactiveMode is false, the
     * footer section is skipped and every row ends hidden. The same flag is passed to the
     * attachment builder as fullInfo. The list can be empty if no branch matches the entry.
     */
    fun buildFeedItems(entry: NewsEntry, sourceScreen: String?, trackCode: String?, interactiveMode: Boolean = true): ArrayList<AttachmentState> {
        // A single PostInteract serves the whole entry. It is handed to attachments below and
        // finally assigned to every row, so all rows report through the same object.
        val interact = PostInteract.create(entry, trackCode)
        val result = ArrayList<AttachmentState>()

        // post is reassigned several times below, each time from the entry itself or from a
        // PromoPost's inner post. It stays null for every other entry kind.
        var post: Post? = null
        val type = entry.newsType
        // Every news type except 11, 13, 19, 20 and 21 gets a header row. Its view type is 20 when
        // the post has a lastPostId and 0 otherwise. For example, a Photos entry gets header 0,
        // because post stays null for it.
        if (type != 13 && type != 20 && type != 11 && type != 19 && type != 21) {
            post = when {
                entry is Post -> entry
                entry is PromoPost -> entry.post
                else -> null
            }
            val topic: Int = if (post?.lastPostId != null) {
                20
            } else {
                0
            }
            result.add(AttachmentState(entry, topic))
        }

        // A LatestNews with items is framed by an opening row 31 and a hidden closing row 17, with
        // one row 30 per item in between. With null or empty items, nothing is added here.
        if (entry is LatestNews) {
            val items = entry.items
            if (items != null && !items.isEmpty()) {
                result.add(AttachmentState(entry, 31))
                for (item in items) {
                    result.add(AttachmentState(item, entry, 30))
                }
                result.add(AttachmentState(entry, 17).apply { isVisible = false })
            }
        }

        // Types other than 0 and 12 only expand the attachments of Photos, PhotoTags or Videos
        // entries. Types 0 and 12 are handled as posts and get text, attachments and the repost
        // chain.
        if (type != 0 && type != 12) {
            if (entry is Photos) {
                result.addAll(buildAttachmentItemsFor(entry.items, entry, sourceScreen, interactiveMode, interact))
            } else if (entry is PhotoTags) {
                result.addAll(buildAttachmentItemsFor(entry.items, entry, sourceScreen, interactiveMode, interact))
            } else if (entry is Videos) {
                result.addAll(buildAttachmentItemsFor(entry.attachments, entry, sourceScreen, interactiveMode, interact))
            }
        } else {
            post = when {
                entry is Post -> entry
                entry is PromoPost -> entry.post
                else -> null
            }
            if (post != null) {
                // flagged block goes above the text, except in the "kz" region where it goes below
                if (post.flags.hasFlag(32768) && RegionUtils.getRegion() != "kz") {
                    result.add(AttachmentState(post, entry, 38))
                }
                // Non-empty text becomes view type 69 when the post type is "topic". Otherwise it
                // becomes a ButtonItem whose last argument is the inverse of interactiveMode.
                if (!post.text.isEmpty()) {
                    if ("topic" == post.type) {
                        result.add(AttachmentState(post, entry, 69))
                    } else {
                        result.add(ButtonItem(post, entry, interactiveMode, !interactiveMode))
                    }
                }
                if (post.flags.hasFlag(32768) && RegionUtils.getRegion() == "kz") {
                    result.add(AttachmentState(post, entry, 38))
                }
                if (!post.attachments.isEmpty()) {
                    // For the post's own attachments, the entry serves as both owner and parent.
                    val items = buildAttachmentItemsFor(post.attachments, entry, sourceScreen, interactiveMode, interact)
                    result.addAll(items)
                }

                // Only one level of repost is fully expanded: a row 3, the flagged block around
                // its text, its text, its attachments and its comment row. A second-level repost
                // gets only its row 3, and deeper levels are not walked.
                post.repost?.let {
                        result.add(AttachmentState(it, entry, 3))
                        if (it.flags.hasFlag(32768) && RegionUtils.getRegion() != "kz") {
                            result.add(AttachmentState(it, entry, 38))
                        }
                        if (it.text.isNotEmpty()) {
                            result.add(ButtonItem(it, entry, interactiveMode, !interactiveMode))
                        }
                        if (it.flags.hasFlag(32768) && RegionUtils.getRegion() == "kz") {
                            result.add(AttachmentState(it, entry, 38))
                        }
                        if (!it.attachments.isEmpty()) {
                            // The repost, not the outer entry, is passed as owner here. As a
                            // result, the ids written into snippet, link and wiki strings come
                            // from the repost, while the outer entry stays the parent.
                            result.addAll(buildAttachmentItems(it.attachments, it, entry, sourceScreen, interactiveMode, interact))
                        }
                        if (it.comment != null) {
                            result.add(AttachmentState(it, entry, 8))
                        }
                        it.repost?.let {
                            result.add(AttachmentState(it, entry, 3))
                        }
                }
            }
        }
        // Type 13 gets one dedicated row here. It has already skipped the header and is also
        // excluded from the footer section below.
        if (type == 13) {
            result.add(AttachmentState(entry, 13))
        }
        if (entry is Widget) {
            // Widget subtypes 2 to 8 map to view types 23 to 29, and subtype 9 maps to 55. Any
            // other subtype, such as 1, falls back to 22. The row starts hidden.
            val state: Int = when (entry.type) {
                2 -> 23
                3 -> 24
                4 -> 25
                5 -> 26
                6 -> 27
                7 -> 28
                8 -> 29
                9 -> 55
                else -> 22
            }
            result.add(AttachmentState(entry, state).apply { isVisible = false })
        }

        // When cards exist, a single row 15 is added. Without cards, rows 12 and 14 bracket at
        // most one media item. The photo is used as 50 if present; otherwise the video is used as
        // 58 after its interact data is bound. If neither exists, only the two bracketing rows are
        // added.
        if (entry is ShitAttachment) {
            val cards = entry.cards
            if (cards != null && !cards.isEmpty()) {
                result.add(AttachmentState(entry, 15))
            } else {
                result.add(AttachmentState(entry, 12))
                if (entry.photo != null) {
                    result.add(AttachmentItem(entry, entry, 50, entry.photo))
                } else if (entry.video != null) {
                    entry.video.setInteractData(sourceScreen, interact)
                    result.add(AttachmentItem(entry, entry, 58, entry.video))
                }
                result.add(AttachmentState(entry, 14))
            }
        }

        // Row 21 is added for a Post whose isAds is set. For a PromoPost, it is added only when
        // the disclaimer is non-empty.
        if (entry is Post) {
            if (entry.isAds) {
                result.add(AttachmentState(entry, 21))
            }
        } else if (entry is PromoPost) {
            if (!entry.disclaimer.isEmpty()) {
                result.add(AttachmentState(entry, 21))
            }
        }

        if (type == 21) {
            // This row keeps sourceScreen as its referrer. The trackCode default below only fills
            // rows whose referrer is still null, so trackCode replaces it only when sourceScreen
            // is null.
            result.add(AttachmentState(entry, 32).apply {
                referrer = sourceScreen
            })
        }
        // A Post is its own owner for the comment row 8. A PromoPost uses its inner post as owner
        // and itself as parent.
        if (entry is Post) {
            if (entry.comment != null) {
                result.add(AttachmentState(entry, 8))
            }
        } else if (entry is PromoPost) {
            post = entry.post
            if (post!!.comment != null) {
                result.add(AttachmentState(post, entry, 8))
            }
        }
        val videos = if (entry is Videos) entry.attachments else null
        // This is true only for a Videos entry holding exactly one attachment. It keeps a type 2
        // entry of that shape out of the short footer branch below.
        val singleVideoInHistory = entry is Videos && videos != null && videos.size == 1
        // The footer section runs only in interactive mode and never for types 13 or 20.
        if (interactiveMode && type != 13 && type != 20) {
            post = when {
                entry is Post -> entry
                entry is PromoPost -> entry.post
                else -> null
            }
            // If either the 4096 or the 2048 flag bit is set, the entry goes to the short branch
            // below and gets no full footer.
            val likes = post?.flags?.hasFlag(4096) ?: false
            val comments = post?.flags?.hasFlag(2048) ?: false
            val singleReply = "reply" == post?.type
            val topic = "topic" == post?.type
            val market = "market" == post?.type
            val singlePhotoInHistory = type == 1 && entry is Photos && entry.attachments?.size == 1
            // Entries matching here get no footer row 1 and no comment preview. Only types 1, 2,
            // 7, 9 and single replies get a closing row 17. For example, a type 1 Photos entry
            // with two photos lands here and gets 17, while one with exactly one photo gets the
            // full footer instead.
            if (type == 2 && !singleVideoInHistory || type == 7 || type == 9 || type == 1 && !singlePhotoInHistory || type == 19 || type == 21 || type == 11 || singleReply || topic || market || likes || comments) {
                if (type == 2 || type == 7 || type == 9 || type == 1 || singleReply) {
                    result.add(AttachmentState(entry, 17))
                }
            } else {
                // After the footer row 1, at most one block follows: a promote row chosen by
                // easyPromote type (1 gives 56, and 3 to 7 give 57), or, for any other promote
                // type including null, the activity block.
                result.add(AttachmentState(entry, 1))

                val promote = post?.easyPromote?.type
                when (promote) {
                    1 -> result.add(AttachmentState(entry, 56))
                    3, 4, 5, 6, 7 -> result.add(AttachmentState(entry, 57))
                    else -> {
                        var displayCommentsTitle = false
                        // Activity type 0 adds 18, and type 1 adds 19 with trackCode as its
                        // referrer. Type 2 adds comment rows only for an authorized user. Other or
                        // null activity types add nothing.
                        when (post?.activity?.type) {
                            0 -> result.add(AttachmentState(entry, 18))
                            1 -> result.add(AttachmentState(entry, 19).apply { referrer = trackCode })
                            2 -> if (AuthManager.getInstance().isAuthorized) {
                                // inline preview of the last three comments
                                val count = post!!.activity?.comments?.size ?: 0
                                // With 5 comments, startIndex is 2, so rows are built for comments
                                // 2, 3 and 4. With 2 comments, startIndex is 0 and both are shown.
                                // index stores the position in the full comment list, not in the
                                // sublist.
                                val startIndex = Math.max(0, count - 3)
                                post.activity?.comments?.subList(startIndex, count)?.forEachIndexed { position, comment ->
                                    val itemType = InlineCommentHolder.getItemType(comment)
                                    result.add(AttachmentState(entry, itemType).apply {
                                        referrer = trackCode
                                        index = position + startIndex
                                    })
                                }
                                if (count > 0) {
                                    displayCommentsTitle = true
                                }
                                // Flag bit 2 adds a row 65 and, like any shown comment, forces the
                                // closing row 17. With no comments and no flag, no 17 is added.
                                if (post.flags.hasFlag(2)) {
                                    result.add(AttachmentState(entry, 65))
                                    displayCommentsTitle = true
                                }
                                if (displayCommentsTitle) {
                                    result.add(AttachmentState(entry, 17))
                                }
                            }
                        }
                    }
                }
            }
            // Row 10 needs the 4096 flag and a role of at least 2 from Groups.getMemberRole,
            // called with the negated ownerId.
            if (post != null && likes && Groups.getMemberRole(-post.ownerId) >= 2) {
                result.add(AttachmentState(entry, 10))
            }
            // Row 4 depends on moderatorInfo for posts and promo posts, and on comment for Photos
            // and Videos.
            if (entry is Post) {
                if (entry.moderatorInfo != null) {
                    result.add(AttachmentState(entry, 4))
                }
            } else if (entry is PromoPost) {
                if (entry.post.moderatorInfo != null) {
                    result.add(AttachmentState(entry, 4))
                }
            } else if (entry is Photos) {
                if (entry.comment != null) {
                    result.add(AttachmentState(entry, 4))
                }
            } else if (entry is Videos) {
                if (entry.comment != null) {
                    result.add(AttachmentState(entry, 4))
                }
            }
        }
        // layout marks position in the list. A lone row gets 6. Otherwise the first row gets 2,
        // the last gets 4, and middle rows keep whatever layout they already had. An empty list is
        // left untouched.
        if (result.size == 1) {
            result[0].layout = 6
        } else if (result.size > 0) {
            result[0].layout = 2
            result[result.size - 1].layout = 4
        }
        // Non-interactive builds and types 2, 7, 9 and 13 hide every row, overriding any
        // visibility set earlier.
        if (!interactiveMode || type == 2 || type == 7 || type == 9 || type == 13) {
            for (state in result) {
                state.isVisible = false
            }
        }
        if (entry is PromoPost) {
            // Only the final row of a PromoPost carries its Analytics statistic. It is set after
            // every row has been appended, so it lands on whichever row ended the list.
            val last = result.lastOrNull()
            last?.setStatistic(Analytics.create(entry))
        }
        for (state in result) {
            // Rows that set a referrer earlier keep it: the type 21 row, row 19, inline comments
            // and large attachment lists. All other rows get trackCode.
            if (state.referrer == null) {
                state.referrer = trackCode
            }
            if (entry is PromoPost) {
                interact.add(entry.getByKey("click_post_link"))
            }
            state.postInteract = interact
        }
        return result
    }

    /**
     * Convenience form for attachments whose owner is also the feed entry they appear under.
     */
    private fun buildAttachmentItemsFor(items: List<Attachment>?, entry: NewsEntry, sourceScreen: String?, fullInfo: Boolean, interact: PostInteract): ArrayList<AttachmentState> {
        return buildAttachmentItems(items, entry, entry, sourceScreen, fullInfo, interact)
    }

    /**
     * Builds rows for the attachments of entry, with parent as the feed entry it appears under.
     * Every ContentAttachment except VideoSnippetAttachment is gathered into dataLinks, and GIF
     * documents are gathered into gifs. The method then appends media rows, then the GIF row, then
     * one row per remaining attachment kind. A null or empty list yields an empty result.
     */
    private fun buildAttachmentItems(items: List<Attachment>?, entry: NewsEntry, parent: NewsEntry, sourceScreen: String?, fullInfo: Boolean, interact: PostInteract): ArrayList<AttachmentState> {
        // A null id falls back to an empty string before being used in the interact string and the
        // "post?" strings below.
        val entryId = if (entry.id != null) entry.id else ""
        val newsItems = ArrayList<AttachmentState>()
        var hasSnippet = false
        val count = items?.size ?: 0
        // The owner id is read only when parent is a NewsfeedEntryState with a non-null owner.
        // Otherwise it stays 0 and no extended interact string is built.
        val state = if (parent is NewsfeedEntryState) parent else null
        val profilesOwner = state?.owner
        val ownerId = if (state != null && profilesOwner != null) profilesOwner.id else 0
        // For example, owner id 5 and entry id 7 give "5|7".
        val interactDataExt = if (ownerId != 0) "$ownerId|$entryId" else null
        var photoNew: PhotoAttachment? = null
        var firstGif: DocumentAttachment? = null
        var firstVideo: VideoAttachment? = null
        var videoCount = 0
        var photoCount = 0
        val dataLinks = ArrayList<Attachment>()
        val gifs = ArrayList<Attachment>()
        val entryPost: Post? = if (entry is Post) entry else if (entry is PromoPost) entry.post else null
        var i = 0
        // In the first pass, every VideoAttachment overwrites firstVideo, so it ends as the last
        // video. photoNew keeps the first non-album photo, and firstGif ends as the last GIF
        // found.
        while (i < count) {
            val child = if (items != null) items[i] else null
            if (child != null) {
                if (child is ContentAttachment) {
                    if (child is VideoAttachment) {
                        firstVideo = child
                        firstVideo.setInteractData(sourceScreen, interact, interactDataExt)
                        // A video is muted when the parent is a PromoPost, and also when the
                        // owning post is marked as ads or has type "post_ads".
                        if (parent is PromoPost) {
                            firstVideo.setStatistic(parent)
                            firstVideo.setMuted(true)
                        }
                        if (entryPost != null && entryPost.isAds || entryPost?.type == "post_ads") {
                            firstVideo.setMuted(true)
                        }
                        ++videoCount
                    } else if (child is PhotoAttachment && child !is AlbumAttachment) {
                        if (photoNew == null) {
                            photoNew = child
                        }
                        ++photoCount
                    }
                    if (child !is VideoSnippetAttachment) {
                        dataLinks.add(child)
                    }
                } else if (child is DocumentAttachment) {
                    if (child.isGif) {
                        gifs.add(child)
                        firstGif = child
                    }
                }
            }
            ++i
        }
        if (dataLinks.isNotEmpty()) {
            val dataLinksCount = dataLinks.size
            var i = 0
            // Three or fewer media items become individual rows only when fullInfo is false or
            // there is exactly one item. For example, two photos in interactive mode become a
            // single list row 5, while the same two photos in non-interactive mode become two
            // rows.
            if (dataLinksCount <= 3 && (!fullInfo || dataLinksCount == 1)) {
                while (i < dataLinksCount) {
                    val attachment = dataLinks[i]
                    // For a lone photo in a type 1 parent with full info, the photo's caption text
                    // goes before its media row.
                    if (fullInfo && dataLinksCount == 1 && parent.newsType == 1 && attachment is PhotoAttachment && attachment !is AlbumAttachment) {
                        if (!TextUtils.isEmpty(attachment.text)) {
                            newsItems.add(TextItem(entry, parent, attachment.text!!))
                        }
                    }
                    // -1: no media item for this attachment
                    val viewType: Int
                    if (attachment is AlbumAttachment) {
                        viewType = 52
                    } else if (attachment is PhotoAttachment) {
                        viewType = 50
                    } else if (attachment is VideoAttachment) {
                        // Playable videos and videos carrying a shitAttachment use 58, and all
                        // other videos use 51.
                        viewType = if (attachment.isPlayable || attachment.shitAttachment != null) {
                            58
                        } else {
                            51
                        }
                    } else if (attachment is MarketAlbumAttachment) {
                        viewType = 53
                    } else {
                        viewType = -1
                    }
                    if (viewType != -1) {
                        newsItems.add(AttachmentItem(entry, parent, viewType, attachment, fullInfo))
                    }
                    // Without full info, a photo's caption follows its media row unless it equals
                    // the text of the owning Post or of the inner post of a PromoPost, so the same
                    // text is not shown twice.
                    if (!fullInfo && attachment is PhotoAttachment) {
                        if (!TextUtils.isEmpty(attachment.text)) {
                            if (entry is Post) {
                                if (attachment.text != entry.text) {
                                    newsItems.add(TextItem(entry, parent, attachment.text!!))
                                }
                            } else if (entry is PromoPost) {
                                if (attachment.text != entry.post.text) {
                                    newsItems.add(TextItem(entry, parent, attachment.text!!))
                                }
                            } else {
                                newsItems.add(TextItem(entry, parent, attachment.text!!))
                            }
                        }
                    }
                    ++i
                }
            } else {
                // Larger sets become one list row 5 that references the whole dataLinks list. Its
                // referrer is sourceScreen, which the trackCode default later leaves in place
                // unless sourceScreen is null.
                val item = AttachmentListItem(entry, parent, 5, dataLinks)
                item.referrer = sourceScreen
                newsItems.add(item)
            }
        }
        if (gifs.isNotEmpty()) {
            if (gifs.size == 1) {
                if (firstGif != null) {
                    firstGif.isDeleted = true
                }
                if (firstGif != null) {
                    firstGif.setPostInteract(interact)
                }
            }
            // If firstGif, which holds the last GIF found, is animated, it gets its own row 7.
            // Otherwise all collected GIFs share one list row 9.
            if (firstGif != null && firstGif.isAnimated()) {
                newsItems.add(AttachmentItem(entry, parent, 7, firstGif))
            } else {
                newsItems.add(AttachmentListItem(entry, parent, 9, gifs))
            }
        }
        var playlist: ArrayList<MusicTrack>? = null
        i = 0
        // The second pass walks the full list again in order. GIF documents are skipped here
        // because the GIF block above already covered them.
        while (i < count) {
            val attach = if (items != null) items[i] else null
            if (attach != null) {
                if (attach is AudioAttachment) {
                    // All audio attachments share one playlist that is created lazily. Each stores
                    // the playlist's size before its track is appended, so three audios get
                    // indices 0, 1 and 2.
                    if (playlist == null) {
                        playlist = ArrayList<MusicTrack>()
                    }
                    attach.playlist = playlist
                    attach.playlistIndex = playlist.size
                    attach.setInteractData(sourceScreen, interact)
                    playlist.add(attach.track)
                    newsItems.add(AttachmentItem(entry, parent, 6, attach))
                } else if (attach is DocumentAttachment) {
                    if (!attach.isGif) {
                        newsItems.add(AttachmentItem(entry, parent, 40, attach))
                    }
                } else if (attach is PollAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 41, attach))
                } else if (attach is MarketAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 46, attach))
                } else if (attach is AudioPlaylistAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 45, attach))
                } else if (attach is ArticleAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 48, attach))
                } else if (attach is SnippetAttachment) {
                    attach.setPostInteract(interact)
                    // Snippet, link and wiki attachments all store "post?" followed by the owner
                    // entry id computed above.
                    attach.description = "post?$entryId"
                    val type: Int
                    // A large image gives 43, and otherwise 42. hasSnippet then forces any geo
                    // attachment later in the list to 33, while a geo appearing earlier is
                    // unaffected.
                    if (attach.hasLargeImage()) {
                        type = 43
                    } else {
                        type = 42
                    }
                    newsItems.add(AttachmentItem(entry, parent, type, attach))
                    hasSnippet = true
                } else if (attach is VideoSnippetAttachment) {
                    attach.setInteractData(sourceScreen, interact)
                    attach.setMuted(true)
                    // A video snippet adds two consecutive rows for the same attachment, 71 then
                    // 72.
                    newsItems.add(AttachmentItem(entry, parent, 71, attach))
                    newsItems.add(AttachmentItem(entry, parent, 72, attach))
                } else if (attach is LinkAttachment) {
                    // The link receives the entry as a Statistic only when the entry implements
                    // Statistic; otherwise it receives null.
                    val statistic = if (entry is Statistic) entry as Statistic? else null
                    attach.setInteractData(statistic, interact)
                    attach.url = "post?$entryId"
                    newsItems.add(AttachmentItem(entry, parent, 44, attach))
                } else if (attach is WikiAttachment) {
                    attach.placeholder = "post?$entryId"
                    newsItems.add(AttachmentItem(entry, parent, 45, attach))
                } else if (attach is NoteAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 54, attach))
                } else if (attach is GeoAttachment) {
                    val type: Int
                    // A geo attachment gets a richer type only when its subtype is not 1, no
                    // snippet came before it and no media was collected: 34 for subtype 2, 36 for
                    // subtype 3, and 35 otherwise. In every other case it gets 33, so a subtype 2
                    // geo next to a photo gets 33.
                    if (attach.type != 1 && !hasSnippet && dataLinks.isEmpty()) {
                        if (attach.type == 2) {
                            type = 34
                        } else if (attach.type == 3) {
                            type = 36
                        } else {
                            type = 35
                        }
                    } else {
                        type = 33
                    }
                    newsItems.add(AttachmentItem(entry, parent, type, attach))
                } else if (attach is PrettyCardAttachment) {
                    // Only PromoPost owners pass their ad ids to a pretty card. Other owners add
                    // the card row without binding interact data.
                    if (entry is PromoPost) {
                        attach.setInteractData(interact, entry.adsId1, entry.adsId2)
                    }
                    val type = 49
                    newsItems.add(AttachmentItem(entry, parent, type, attach))
                } else if (attach is StickerAttachment) {
                    var viewType: Int
                    // Available stickers use 67, and all others use 66.
                    if (attach.isAvailable) {
                        viewType = 67
                    } else {
                        viewType = 66
                    }
                    newsItems.add(AttachmentItem(entry, parent, viewType, attach))
                } else if (attach is GraffitiAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 68, attach))
                } else if (attach is PodcastAttachment) {
                    newsItems.add(AttachmentItem(entry, parent, 70, attach))
                }
            }
            ++i
        }
        // When the only media item is a single video, that video gets its deleted flag set.
        if (videoCount == 1 && dataLinks.size == 1 && firstVideo != null) {
            firstVideo.setDeleted(true)
        }
        // Likewise, a single photo that is the only media item gets its deleted flag set and, when
        // the owner is a Post, copies the post's like count.
        if (photoCount == 1 && dataLinks.size == 1) {
            photoNew?.isDeleted = true
            if (entry is Post && photoNew != null) {
                photoNew?.likeCount = entry.likes
            }
        }

        return newsItems
    }
}
