/*
 * Carries out the feed's actions on news entries: subscribing, copying or opening links, deleting,
 * editing, hiding or banning, statistics, unsubscribing, liking, pinning and reposting. Many
 * methods build a request, wrap its observe() in withLoadingDialogDefaults and subscribe with a
 * success lambda or consumer plus an error consumer from this package. Changes reach the feed
 * through NewsfeedCache.getEventBus().dispatch with a numeric code and the affected entry or
 * owner. The object's one field, pendingLikeIds, keeps state between calls and is shared by
 * toggleLike and its own request callbacks.
 */
package com.vk.newsfeed.controllers

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.WithOwner
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.dto.newsfeed.entries.Videos
import com.vk.extensions.DimenExtensions
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.webapp.ReportsFragment
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.TooltipDialog
import com.renrero.next.api.adsint.AdsintHideAd
import com.renrero.next.api.board.BoardDeleteComment
import com.renrero.next.api.market.DeleteItem
import com.renrero.next.api.newsfeed.NewsfeedBan
import com.renrero.next.api.newsfeed.NewsfeedHideItem
import com.renrero.next.api.newsfeed.NewsfeedUnsubscribe
import com.renrero.next.api.wall.LikesRequest
import com.renrero.next.api.wall.WallDelete
import com.renrero.next.api.wall.WallDeleteComment
import com.renrero.next.api.wall.WallEdit
import com.renrero.next.api.wall.WallLike
import com.renrero.next.api.wall.WallPin
import com.renrero.next.api.wall.WallPublish
import com.renrero.next.api.wall.WallSubscribe
import com.renrero.next.api.wall.WallUnlike
import com.renrero.next.auth.AuthChecker
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Analytics
import com.renrero.next.data.PostInteract
import com.renrero.next.statistics.Statistic
import io.reactivex.Observable
import java.util.ArrayList

object NewsEntryActions {
    fun setOwnerSubscribed(context: Context, entry: NewsEntry, subscribed: Boolean) {
        // The cast requires entry to implement WithOwner; a null owner yields 0, and 0 or the
        // current user's own id means no request is sent.
        val ownerId = (entry as WithOwner).owner.let { it?.id ?: 0 }
        if (ownerId != 0 && ownerId != AuthManager.getCurrentUser().uid) {
            WallSubscribe(
                ownerId,
                subscribed
            ).observe().withLoadingDialogDefaults(context)
                .subscribe({
                    // On success a Post gets flag 524288 set to match subscribed before event 104
                    // is dispatched; a failure leaves the flags alone.
                    if (entry is Post) {
                        entry.flags.setFlag(524288, subscribed)
                    }
                    NewsfeedCache.getEventBus().dispatch(104, entry)
                    ToastUtils.show(if (subscribed) R.string.subscribed_to_posts else R.string.unsubscribed_from_posts)
                }, SubscribeErrorConsumer)
        }
    }

    fun copyEntryLink(entry: NewsEntry) {
        val context = AppContextHolder.context
        // The safe cast returns early, with no toast, when the service is not a ClipboardManager.
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE)
                as? ClipboardManager ?: return
        val vk = "https://vk.com/"
        // The copied text is the site prefix followed by entry.linkPath, put on the clipboard as
        // plain text with a null label.
        val uri = vk + entry.linkPath
        val clip: ClipData = ClipData.newPlainText(null, uri)
        clipboardManager.setPrimaryClip(clip)
        ToastUtils.show(R.string.link_copied)
    }

    fun openPostLink(context: Context, item: Post) {
        // Opens the reposted post's link through a custom-scheme deep link, not the post's own;
        // when repostedPost is null nothing happens.
        item.repostedPost?.let { post ->
            val host = "vk.com/"
            val uri = post.linkPath
            val url = "vkontakte://" + host + uri
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }
    }

    fun openMobileLink(entry: NewsEntry) {

        val host = "https://m.vk.com/"
        val uri = entry.linkPath

        val url = host + uri

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        AppContextHolder.context.startActivity(intent)

    }

    fun confirmAndDeleteEntry(
        context: Context,
        entry: NewsEntry
    ) {
        // newsType picks only the confirmation text; the request itself is chosen from the entry's
        // class and fields when the user taps yes.
        val stringRes = when (entry.newsType) {
            1,
            9 -> R.string.delete_photo_confirm
            2 -> R.string.delete_video_confirm
            else -> R.string.delete_confirm
        }
        TooltipDialog.TooltipBuilder(context)
            .setTitle(R.string.confirm)
            .setMessage(stringRes)
            .setPositiveButton(R.string.yes) { dialog, which ->
                val request = when (entry) {
                    is Post -> entry.run {
                        when {
                            // This check comes first, so any replyPostId other than -1 deletes the
                            // post as a comment even when postType is topic or market.
                            replyPostId != -1 -> WallDeleteComment(
                                ownerId,
                                replyPostId,
                                postId,
                                0,
                                null
                            )
                            // Topic comments are addressed by the absolute owner id, e.g. ownerId
                            // -15 is sent as 15.
                            postType == "topic" -> BoardDeleteComment(
                                Math.abs(ownerId),
                                postId
                            )
                            postType == "market" -> DeleteItem(
                                ownerId,
                                postId
                            )
                            else -> WallDelete.create(entry)
                        }
                    }
                    else -> WallDelete.create(entry)
                }
                // When request is null the safe calls skip both the request and the event.
                request?.observe()?.withLoadingDialogDefaults(context)
                    ?.subscribe(
                        {
                            // Event 100 with the entry is dispatched only after the server
                            // confirms; a failure shows the network error toast through
                            // PostDeleteErrorConsumer.
                            NewsfeedCache.getEventBus().dispatch(100, entry)
                        }, PostDeleteErrorConsumer)
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    fun openPostUrl(post: Post) {
        val url = post.action.url
        // Without an action URL the method does nothing; with one it opens the URL from the
        // application context, hence FLAG_ACTIVITY_NEW_TASK.
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContextHolder.context.startActivity(intent)
            return
        }
    }

    fun deletePost(
        post: Post,
        context: Context
    ) {
        // Deletes with no confirmation dialog, unlike confirmAndDeleteEntry, and always uses
        // WallDelete with the post's type; success dispatches event 100 with the post.
        WallDelete(post.ownerId, post.postId, post.type).observe().withLoadingDialogDefaults(
            context
        ).subscribe({
            NewsfeedCache.getEventBus().dispatch(
                100,
                post
            )
        }, WallActionErrorConsumer)
    }

    fun showPostMenu(activity: Activity, item: Post, requestCode: Int = -1) {
        val repost = item.repostedPost
        val builder = when {
            repost != null -> {
                // The return leaves the method, so builder is built only for posts that are not
                // reposts.
                showEditPostDialog(activity, item, item.text)
                return
            }
            "reply" == item.postType -> PostingFragmentBuilder.create().editReply(item)
            else -> PostingFragmentBuilder.create().editPost(item)
        }
        // A requestCode of -1, the default, starts the editor with builder.start; any other value
        // launches it for a result with that code.
        when (requestCode) {
            -1 -> builder.start(activity)
            else -> builder.launchActivityForResult(activity, requestCode)
        }
    }

    fun hideEntry(
        context: Context,
        entry: NewsEntry,
        sourceToggle: String?
    ) {
        // Entries that NewsfeedHideItem does not support are ignored with no feedback. The hide
        // action is tracked before the request is sent, so it is tracked even if the request later
        // fails.
        if (NewsfeedHideItem.isSupported(entry)) {
            PostInteract.create(
                entry,
                sourceToggle
            )?.trackAction(PostInteract.Type.hide)
            val request = NewsfeedHideItem(
                entry,
                sourceToggle
            )
            request.observe().withLoadingDialogDefaults(context).subscribe({
                // After the entry itself, each item inside a LatestNews entry also gets its own
                // event 100.
                NewsfeedCache.getEventBus().dispatch(
                    100,
                    entry
                )

                ((entry as? LatestNews)?.items)?.forEach { item ->
                    NewsfeedCache.getEventBus().dispatch(
                        100,
                        item
                    )
                }

                ToastUtils.show(R.string.hide_not_interesting_toast)
            }, HideEntryErrorConsumer)
        }
    }

    /**
     * A positive ownerId shows the user toast, and zero or a negative ownerId shows the group
     * toast. A track code is sent only for a Post.
     */
    internal fun banOwnerFromFeed(
        context: Context,
        entry: NewsEntry,
        ownerId: Int,
        sourceToggle: String?
    ) {
        NewsfeedBan(
            ownerId,
            sourceToggle,
            (entry as? Post)?.trackData?.code
        )
            .observe()
            .withLoadingDialogDefaults(context)
            .subscribe({
                // Event 103 is dispatched with Int.MIN_VALUE and the owner id, not with the entry.
                NewsfeedCache.getEventBus().dispatch(
                    103,
                    Int.MIN_VALUE,
                    ownerId
                )
                ToastUtils.show(if (ownerId > 0) R.string.news_banned_user else R.string.news_banned_group)
            }, BannedOwnerErrorConsumer)
    }

    fun hideFromNewsfeed(
        context: Context,
        entry: NewsEntry,
        sourceToggle: String?
    ) {
        // Tracking happens for every entry before any type check, including entries for which no
        // request is sent.
        PostInteract.create(
            entry,
            sourceToggle
        )?.trackAction(PostInteract.Type.hide)
        if (entry is ShitAttachment) {
            // Ad entries are hidden through AdsintHideAd by adId with no loading dialog; failures
            // only reach the error logger, and the return skips all the owner logic below.
            AdsintHideAd(
                entry.adId,
                AdsintHideAd.ObjectType.ad
            ).withMethod().observe().subscribe(AdHideRefreshConsumer(entry),
                AdHideErrorLogger
            )
            return
        }
        // PromoPost takes the same ad path with its own refresh and error consumers.
        if (entry is PromoPost) {
            AdsintHideAd(
                entry.adId,
                AdsintHideAd.ObjectType.ad
            ).withMethod().observe().subscribe(PromoHideRefreshConsumer(entry),
                PromoHideErrorLogger
            )
            return
        }
        if (entry is WithOwner) {
            val sourceName: String?
            if (entry is Post) {
                // For a Post the second hide target is its source if present, else the reposted
                // post's author; 0 means neither exists.
                val source = entry.source
                val sourceOwnerId: Int
                if (source != null) {
                    sourceOwnerId = source.id
                    sourceName = source.name
                } else {
                    sourceOwnerId = entry.repostedPost.let { it?.author?.id ?: 0 }
                    sourceName = entry.repostedPost?.author?.name
                }
                if (sourceOwnerId != 0) {
                    // Without a name a fallback is built from the id: 7 gives id7, and -42 gives
                    // club42.
                    val newsfeedName = sourceName
                        ?: (if (sourceOwnerId > 0) "id$sourceOwnerId" else "club${Math.abs(sourceOwnerId)}")
                    // The user picks between the post author and the second owner; the item order
                    // matches HideOptionClickListener, where 0 bans the author and 1 bans
                    // sourceOwnerId.
                    AlertDialog.Builder(context)
                        .setTitle(R.string.hide_from_newsfeed)
                        .setItems(arrayOf(entry.author.name, newsfeedName), HideOptionClickListener(context, entry, sourceToggle, sourceOwnerId))
                        .show()
                    return
                } else {
                    // With no source and no repost author, the post author is banned at once
                    // without a dialog.
                    banOwnerFromFeed(
                        context,
                        entry,
                        entry.author.id,
                        sourceToggle
                    )
                    return
                }
            }
            // Other WithOwner entries ban their owner directly; a null owner does nothing, and
            // entries that are not WithOwner get only the tracking above.
            entry.owner?.let { owner ->
                banOwnerFromFeed(
                    context,
                    entry,
                    owner.id,
                    sourceToggle
                )
            }
        }
    }

    internal fun savePostEdit(
        context: Context,
        post: Post,
        text: String
    ) {
        // The post's current attachments are sent along with the new text.
        val request = WallEdit(
            post.postId,
            post.ownerId,
            text,
            post.attachments
        )
        // On failure PostEditRetryConsumer reopens the edit dialog with the typed text, so it is
        // kept for a retry; on success PostEditSuccessConsumer writes it into post.text.
        request.observe().withLoadingDialogDefaults(
            context
        ).subscribe(PostEditSuccessConsumer(
            context,
            post,
            text
        ), PostEditRetryConsumer(
            context,
            post,
            text
        ))
    }

    internal fun showEditPostDialog(
        context: Context,
        post: Post,
        text: String?
    ) {
        val editBox = EditText(context).apply {
            setText(text)
            setLines(4)
            gravity = Gravity.TOP
            // A null text leaves the box empty, and selecting at the editable's length puts the
            // cursor after the last character.
            setSelection(this.text.length)
        }
        val frame = FrameLayout(context)
        val resources = context.resources
        // The box is inset by 21 dp, converted to pixels, on the left and right only.
        val margin = DimenExtensions.dpToPx(resources, 21.0f)
        frame.setPadding(margin, 0, margin, 0)
        frame.addView(editBox)
        // Save passes the box's current text to savePostEdit, which sends the edit.
        TooltipDialog.TooltipBuilder(context)
            .setTitle(R.string.add_comment_hint)
            .setView(frame)
            .setPositiveButton(R.string.save) { dialog, which ->
                savePostEdit(context, post, editBox.text.toString())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    fun showEntryStatistics(
        fragment: BaseFragment2,
        entry: NewsEntry,
        statReferrer: String?,
        requestCode: Int = -1
    ) {
        val statisticsBuilder = ReportsFragment.ReportsFragmentBuilder()
        // Ad entries set no item id and use adId as the owner id, a Videos entry without a video
        // sets only the type, and any other entry class sets nothing but the screen still
        // launches.
        when (entry) {
            is Photos -> statisticsBuilder
                .withType("photo")
                .withItemId(entry.postId)
                .withOwnerId(entry.sourceId)
            is Videos -> {
                statisticsBuilder.withType("video")
                entry.videoAttachment?.video?.let { vFile ->
                    statisticsBuilder.withItemId(vFile.videoId)
                        .withOwnerId(vFile.ownerId)
                }
            }
            is Post -> statisticsBuilder
                .withType("wall")
                .withItemId(entry.postId)
                .withOwnerId(entry.ownerId)
            is PromoPost -> statisticsBuilder
                .withType("ad")
                .withOwnerId(entry.adId)
            is ShitAttachment -> statisticsBuilder
                .withType("ad")
                .withOwnerId(entry.adId)
        }
        if (statReferrer != null) {
            statisticsBuilder.withRef(statReferrer)
        }
        statisticsBuilder.launchFragmentForResult(
            fragment,
            requestCode
        )
    }

    fun unsubscribeFromEntry(entry: NewsEntry) {
            // Videos use the video's owner and id, Photos the sourceId and postId, Posts the
            // ownerId and postId; any other class, or a Videos entry without a video, yields null
            // and the safe call sends nothing.
            when (entry) {
                is Videos -> entry.videoAttachment?.video?.let {
                    NewsfeedUnsubscribe(
                        it.ownerId,
                        it.videoId,
                        entry.newsType
                    ).observe()
                }
                is Photos -> NewsfeedUnsubscribe(
                    entry.sourceId,
                    entry.postId,
                    entry.newsType
                ).observe()
                is Post -> NewsfeedUnsubscribe(
                    entry.ownerId,
                    entry.postId,
                    entry.newsType
                ).also {
                    // Only topic and market posts add a type param holding postType.
                    if (entry.postType == "topic" || entry.postType == "market") it.putParam("type", entry.postType)
                }.observe()
                else -> null
            }?.subscribe({
                // Success dispatches event 100 for the entry; no loading dialog is shown here, and
                // a failure shows the network error toast.
                NewsfeedCache.getEventBus().dispatch(
                    100,
                    entry
                )
            }, FetchErrorConsumer)
    }

    // Hash codes of items whose like request is still in flight
    private val pendingLikeIds = ArrayList<Long>()

    fun toggleLike(item: CommentCountable, liked: Boolean, context: Context, likeReference: String?, runnable: (() -> Unit)? = null, accessKey: String? = null) {
        if (AuthChecker.check(context)) {
            // The item's hashCode stands for it in pendingLikeIds, so a second call for the same
            // item while a request runs updates the UI but sends nothing new; the running
            // request's callback then resolves the difference.
            val itemHash = item.hashCode().toLong()
            val before = item.likesCount
            item.isLiked = liked
            // Example: 10 likes with liked = true shows 11 at once. On success the server's count
            // replaces it.
            item.likesCount = before + (if (liked) 1 else -1)
            // Event 102 is dispatched right after the local change and before any request, so the
            // UI updates at once.
            NewsfeedCache.getEventBus().dispatch(
                102,
                item as NewsEntry
            )
            if (!pendingLikeIds.contains(itemHash)) {
                pendingLikeIds.add(itemHash)
                // A null or empty accessKey uses the two-argument create.
                val likePostRequest = if (accessKey.isNullOrEmpty()) LikesRequest.create(item, liked) else LikesRequest.create(item, liked, accessKey)
                // A null request sends nothing and leaves the local change in place.
                if (likePostRequest != null) {
                    likePostRequest.param("ref", likeReference)
                    likePostRequest.observe()
                        .subscribe({ result ->
                            pendingLikeIds.remove(itemHash)
                            // The server's like count replaces the local estimate; a repost count
                            // is stored only when liking and only when the server's value is not
                            // negative.
                            item.likesCount = result.likesCount
                            if (liked && result.repostsCount >= 0) {
                                item.repostsCount = result.repostsCount
                            }
                            // If the local state changed while the request ran, toggleLike runs
                            // again with the current local state.
                            if (item.isLiked != liked) {
                                toggleLike(item, item.isLiked, context, likeReference, runnable)
                            } else {
                                NewsfeedCache.getEventBus().dispatch(
                                    102,
                                    item as NewsEntry
                                )
                                // Analytics and runnable run only when the final state matches
                                // this request, and analytics only for likes of Statistic items.
                                if (liked && item is Statistic) {
                                    Analytics.track(item, "like_post")
                                }
                                if (runnable != null) {
                                    runnable()
                                }
                            }
                        }, {
                            // On failure the count is restored, isLiked is set to !liked, and the
                            // error toast is shown.
                            item.likesCount = before
                            item.isLiked = !liked
                            pendingLikeIds.remove(itemHash)
                            ToastUtils.show(R.string.error)
                            NewsfeedCache.getEventBus().dispatch(
                                102,
                                item as NewsEntry
                            )
                        })
                }
            }
        }
    }

    /**
     * Same as toggleLike with no callback and no access key.
     */
    fun toggleLikeSimple(item: CommentCountable, liked: Boolean, context: Context, likeReference: String?) {
        toggleLike(item, liked, context, likeReference)
    }

    fun requestPostFlag(
        context: Context,
        post: Post
    ): Observable<Boolean> {
        // With flag 33554432 set the method sends WallLike, otherwise WallUnlike; it returns the
        // observable for the caller to subscribe to and does not change post.flags.
        return (if (post.flags.hasFlag(33554432)) {
            WallLike(post.postId, post.ownerId)
        } else {
            WallUnlike(
                post.postId,
                post.ownerId
            )
        }).observe().withLoadingDialogDefaults(context)
    }

    /**
     * Requests the opposite of the current FLAG_PINNED flag, so each call flips the pin state.
     */
    fun requestPostFlagToggle(
        post: Post,
        context: Context
    ): Observable<Boolean> {
        // post.flags is not changed here; the caller acts on the result.
        return WallPin(
            post.postId,
            post.ownerId,
            !post.flags.hasFlag(Post.FLAG_PINNED)
        ).observe().withLoadingDialogDefaults(context)
    }

    fun showAdsDebug(context: Context, html: String) {
        val webView = WebView(context)
        // The HTML string is loaded directly as text/html in UTF-8.
        webView.loadData(html, "text/html", "UTF-8")
        TooltipDialog.TooltipBuilder(context)
            .setTitle("Ads Debug")
            .setView(webView)
            .setPositiveButton(R.string.close, null)
            .show()
            .setOnDismissListener {
                // The WebView is destroyed when the dialog is dismissed, so it is released along
                // with the dialog.
                webView.destroy()
            }
    }

    fun repostToWall(
        context: Context,
        post: Post,
        result: Runnable? = null
    ) {
        // The repost request is addressed by the source post's ownerId and postId.
        val repostRequest = WallPublish(post.ownerId, post.postId)
        repostRequest.observe()
            .withLoadingDialogDefaults(context)
                .subscribe({ response ->
                NewsfeedCache.getEventBus().dispatch(
                    100,
                    post
                )
                // The new post is a copy of the original with the returned id converted by toInt
                // and the current server time as its date.
                val newPost = post.copy(
                    postId = response.toInt(),
                    date = TimeUtils.getServerTimeSeconds()
                )
                // On the new post, flag 2048 is cleared and flag 2 is set to the opposite of flag
                // 16777216 before event 105 carries it; the original already got event 100.
                newPost.flags.setFlag(2048, false)
                val flags = newPost.flags
                flags.setFlag(2, !flags.hasFlag(16777216))
                NewsfeedCache.getEventBus().dispatch(
                    105,
                    newPost
                )
                Toast.makeText(context, R.string.wall_ok, Toast.LENGTH_SHORT)
                    .show()
                // result runs last, after both events and the toast.
                if (result != null) {
                    result.run()
                }
            }, WallPostErrorConsumer)
    }

}
