/*
 * Wraps one VideoFile and carries out the user's actions on it for player views. It builds the
 * quality menu from the URLs the video has, limited by the maximum quality setting, and runs album
 * add and remove, owner subscribe and unsubscribe, like toggling, reporting, sharing, link copying
 * and navigation. After each local change, every registered VideoListener gets onVideoChanged with
 * the same VideoFile instance. Newsfeed event 102 merges like, repost and view counts into the
 * video, and a local "video moved" broadcast re-reads the added state from the server. Album
 * requests run one at a time under requestInProgress, and release must be called to leave the
 * event bus and broadcast registrations.
 */
package com.vk.video

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import android.support.v4.content.LocalBroadcastManager

import com.vk.attachpicker.events.AttachListener
import com.vk.common.friends.FriendsActions
import com.vk.core.util.ContextUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Videos
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.navigation.NavigationHost2
import com.vk.sharing.SharingBuilder2
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.AttachmentFactory
import com.vk.video.view.VideoView
import com.vk.api.execute.FriendsDeleteRequest
import com.vk.newsfeed.controllers.NewsEntryActions
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.ReportContentActivity
import com.renrero.next.api.execute.ReportContent
import com.renrero.next.api.groups.LeaveGroup
import com.renrero.next.api.video.IsVideoAdded
import com.renrero.next.api.video.VideoAdd
import com.renrero.next.api.video.VideoRemove
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.auth.AuthManager
import com.renrero.next.cache.TimeFormatter
import com.renrero.next.data.Friends
import com.renrero.next.api.groups.GroupSubscribeRequest
import com.renrero.next.fragments.PostViewFragment

import java.lang.ref.WeakReference

class VideoFileController(initialVideo: VideoFile, private val referrer: String) : VideoView.VideoController {
    /**
     * A property initializer bypasses the setter, so the first video never sets
     * initialSubscriptionState. Only later assignments can set it.
     */
    override var video = initialVideo
        set(value) {
            field = value
            // Records the subscribed flag once, and only for a recently updated video. For
            // example, with updateTime 100000 and now 120000, the gap is 20000, which is under
            // 30000, so it is recorded. After that the field is non-null and never overwritten.
            if (SystemClock.elapsedRealtime() - field.updateTime < 30000L && initialSubscriptionState == null) {
                initialSubscriptionState = value.subscribed
            }
        }

    /**
     * Holds this controller weakly, so the broadcast registration does not keep the controller
     * alive.
     */
    private val movedReceiver = Receiver(WeakReference(this))

    /**
     * Acts only on event 102, whose data is the updated NewsEntry.
     */
    private val newsEntryListener = AttachListener<Any> { eventId, eventArg, data ->
        val postId = data as NewsEntry
        if (eventId == 102) {
            onNewsEntryUpdated(this@VideoFileController, postId)
        }
    }

    /**
     * A set, so adding the same listener twice has no effect.
     */
    val listeners: HashSet<VideoListener> = HashSet()
    /**
     * Blocks a second album add or remove until the first request finishes.
     */
    private var requestInProgress: Boolean = false
    /**
     * Quality entries in menu order: -2 for auto, then levels from highest to lowest.
     */
    val menuActions: ArrayList<Int> = ArrayList()
    var initialSubscriptionState: Boolean? = null

    init {
        // This subscription stays until release removes it.
        NewsfeedCache.getEventBus().let { cache -> cache.subscribe(102, newsEntryListener) }

        if (video.hasAutoQuality() && !video.isLive()) {
            menuActions.add(-2)
        }

        // Levels from 360 up are offered only for non-live videos, and each needs a URL and a high
        // enough accessLevel. For example, with accessLevel 5 and URLs for 1080, 720 and 480 on a
        // non-live video with auto, the menu is [-2, 5, 4], because 1080 needs level 6.
        if (!video.isLive()) {
            if (!video.url2160.isNullOrEmpty() && accessLevel >= 8) {
                menuActions.add(8)
            }
            if (!video.url1440.isNullOrEmpty() && accessLevel >= 7) {
                menuActions.add(7)
            }
            if (!video.url1080.isNullOrEmpty() && accessLevel >= 6) {
                menuActions.add(6)
            }
            if (!video.url720.isNullOrEmpty() && accessLevel >= 5) {
                menuActions.add(5)
            }
            if (!video.url480.isNullOrEmpty() && accessLevel >= 4) {
                menuActions.add(4)
            }
            if (!video.url360.isNullOrEmpty() && accessLevel >= 3) {
                menuActions.add(3)
            }
        }

        // Unlike the higher levels, 240 is offered for live videos too.
        if (!video.url240.isNullOrEmpty() && accessLevel >= 2) {
            menuActions.add(2)
        }
    }

    fun openInBrowser(activity: Activity) {
        val address = "https://vk.com/video${video.ownerId}_${video.videoId}"
        val videoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(videoIntent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun registerReceiver2(context: Context) {
        // Pairs with the unregister call in release. The action must match the one Receiver
        // checks.
        LocalBroadcastManager.getInstance(context).registerReceiver(movedReceiver, IntentFilter("com.vkontakte.android.VIDEO_MOVED"))
    }

    fun reportVideo(context: Context, reasonIndex: Int) {
        // reasonIndex must be a valid index into reportReasons.
        val reason = ReportContentActivity.reportReasons[reasonIndex]
        ReportContent(video.ownerId, video.videoId, "video", referrer, reason, null).observe()
                .subscribe(ReportSentCallback(context, context))
        // Iterates over a copy, so a listener that removes itself while dismissing does not
        // disturb the loop.
        for (listener in HashSet(listeners)) {
            listener.dismiss()
        }
    }

    fun resetRequestInProgress(newState: Boolean) {
        requestInProgress = false
    }

    fun addListener(listener: VideoListener): Boolean {
        return listeners.add(listener)
    }

    /**
     * Failures while clearing listeners or unregistering the receiver are ignored. The event bus
     * unsubscription after this block runs either way.
     */
    fun release(context: Context) {
        try {
            listeners.clear()
            LocalBroadcastManager.getInstance(context).unregisterReceiver(movedReceiver)
        } catch (ignored: Exception) {
        }

        NewsfeedCache.getEventBus().let { cache ->
            cache.unsubscribe(newsEntryListener)
        }
    }

    /** A player view hears of the video's changes as its own onVideoChanged. */
    fun addListener(view: VideoView): Boolean {
        // The view is wrapped so it can be stored with the other listeners.
        return listeners.add(ViewListener(view))
    }

    fun removeListener(view: VideoView): Boolean {
        // A fresh wrapper works here because data-class equality makes it equal to the one that
        // was added.
        return listeners.remove(ViewListener(view))
    }

    /** Equal for one view, so that the view's listener can be taken off again. */
    private data class ViewListener(val view: VideoView) : VideoListener {
        override fun onVideoChanged(newVideo: VideoFile) = view.onVideoChanged(newVideo)

        override fun dismiss() {}
    }

    fun removeListener(listener: VideoListener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Does nothing if the video is already added, restricted or has an album request in flight.
     * Listeners are notified both before and after the request.
     */
    fun addToAlbum(context: Context) {
        if (video.added || video.isRestricted || requestInProgress) return

        for (listener in listeners) {
            listener.onVideoChanged(video)
        }
        requestInProgress = true
        VideoAdd(video.ownerId, video.videoId).setTrackCode(video.trackCode).observe()
                .subscribe(object : ObserverAdapter<Int>(context) {
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        // On failure the added state is re-read from the server, and
                        // VideoStateCallback notifies listeners again once it arrives.
                        refreshFavoriteState(this@VideoFileController, context)
                        resetRequestInProgress(false)
                        for (listener in listeners) {
                            listener.onVideoChanged(video)
                        }
                    }

                    override fun onNext(t: Int) {
                        // Any non-zero result counts as added.
                        video.added = t != 0
                        resetRequestInProgress(false)
                        for (listener in listeners) {
                            listener.onVideoChanged(video)
                        }
                        ToastUtils.show(context.getString(R.string.video_added, video.title))
                    }
                })
    }

    fun removeFromAlbum(context: Context) {
        if (video.isRestricted || requestInProgress) return

        // Runs only for a video that is currently added.
        if (!video.added || video.isRestricted || requestInProgress) return

        for (listener in listeners) {
            listener.onVideoChanged(video)
        }
        requestInProgress = true
        VideoRemove(video.ownerId, video.videoId, AuthManager.getCurrent().getUid()).setTrackCode(video.trackCode).observe()
                .subscribe(object : ObserverAdapter<Boolean>(context) {
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        resetRequestInProgress(false)
                        for (listener in listeners) {
                            listener.onVideoChanged(video)
                        }
                    }

                    override fun onNext(t: Boolean) {
                        // Success does not set added directly. The server query reports the new
                        // state later through VideoStateCallback.
                        refreshFavoriteState(this@VideoFileController, context)
                        for (listener in listeners) {
                            listener.onVideoChanged(video)
                        }
                        resetRequestInProgress(false)
                        ToastUtils.show(context.getString(R.string.video_removed_from_albums, video.title))
                    }
                })
    }

    fun repostToNewsfeed(context: Context) {
        val videos = Videos.Factory.create(video)
        // Sets the like to the opposite of the current liked flag, using the video wrapped as a
        // newsfeed entry.
        NewsEntryActions.toggleLike(videos, !video.liked, context, video.trackCode)
        for (listener in listeners) {
            listener.onVideoChanged(video)
        }
    }

    /**
     * Returns false without navigating when the current fragment is a PostViewFragment whose
     * "entry" argument equals this video's entry wrapper. Otherwise it opens the post view and
     * returns true, including when no activity or navigation host is found.
     */
    fun openPostView(context: Context): Boolean {
        val activity = ContextUtils.findActivity(context)
        if (activity != null) {
            val host = activity as? NavigationHost2
            if (host != null) {
                val currentFragment = host.navigationDelegate.getCurrentFragment()
                if (currentFragment is PostViewFragment) {
                    val fragmentEntry = currentFragment.arguments?.get("entry")
                    if (Videos.Factory.create(video) == fragmentEntry) {
                        return false
                    }
                }
            }
        }
        PostViewFragment.PostViewBuilder(video).setReferrer(referrer)
                .forVideo().open(context)
        return true
    }

    fun openOwnerProfile(context: Context) {
        ProfileActivities.ProfileBuilder(video.ownerId)
                .setReferrer(referrer)
                .open(context)
    }

    fun shareVideo(context: Context) {
        val apiAttachment = AttachmentFactory.create(video)
        val internalAction = Actions.forVideo(video)

        SharingBuilder2.from(context).setAttachment(apiAttachment).setActionsInfo(internalAction).show()
    }

    fun copyLink(context: Context) {
        val videoIntent = "https://vk.com/video${video.ownerId}_${video.videoId}"

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link is used as both the clip label and its text.
        val clip = ClipData.newPlainText(videoIntent, videoIntent)
        clipboard.setPrimaryClip(clip)
        android.widget.Toast.makeText(context, R.string.link_copied, android.widget.Toast.LENGTH_SHORT).show()
    }

    fun subscribeToOwner(context: Context) {
        // A positive ownerId is handled as a person and gets a friend request. A zero or negative
        // one is handled as a community, whose id is the absolute value, so -42 subscribes to 42.
        if (video.ownerId > 0) {
            FriendsActions.createAddRequest(video.ownerId, null)
                    .withTrackCode(video.trackCode).observe()
                    .subscribe(object : ObserverAdapter<Int>(context) {
                        override fun onError(error: Throwable) {
                            ToastUtils.show(R.string.err_access)
                        }

                        override fun onNext(t: Int) {
                            // The friend status is derived from the request's result code.
                            Friends.setStatus(video.ownerId, FriendsActions.statusFromResult(t))
                            video.subscribed = true
                            for (listener in listeners) {
                                listener.onVideoChanged(video)
                            }
                            ToastUtils.show(context.getString(R.string.video_owner_subscribed, video.ownerName))
                        }
                    })
        } else {
            GroupSubscribeRequest(Math.abs(video.ownerId), false)
                    .setTrackCode(video.trackCode).observeDefault()
                    .subscribe(object : ObserverAdapter<Boolean>(context) {
                        override fun onError(error: Throwable) {
                            // API execution errors show the access message, and any other error
                            // shows the generic one.
                            ToastUtils.show(when (error) {
                                is VKApiExecutionException -> R.string.err_access
                                else -> R.string.err_text
                            })
                        }

                        override fun onNext(t: Boolean) {
                            video.subscribed = true
                            for (listener in listeners) {
                                listener.onVideoChanged(video)
                            }
                            ToastUtils.show(context.getString(R.string.video_owner_subscribed, video.ownerName))
                        }
                    })
        }
    }

    fun unsubscribeFromOwner(context: Context) {
        // Uses the same sign rule as subscribeToOwner: positive ids delete a friend, and other ids
        // leave the community with the absolute id.
        if (video.ownerId > 0) {
            FriendsDeleteRequest(video.ownerId).withTrackCode(video.trackCode).observe().subscribe(object : ObserverAdapter<Int>(context) {
                override fun onError(error: Throwable) {
                    ToastUtils.show(R.string.err_text)
                }

                override fun onNext(t: Int) {
                    Friends.remove(video.ownerId)
                    video.subscribed = false
                    for (listener in listeners) {
                        listener.onVideoChanged(video)
                    }
                    ToastUtils.show(context.getString(R.string.video_owner_unsubscribed, video.ownerName))
                }
            })
        } else {
            LeaveGroup(Math.abs(video.ownerId))
                    .setTrackCode(video.trackCode)
                    .observeDefault()
                    .subscribe(object : ObserverAdapter<Boolean>(context) {
                        override fun onError(error: Throwable) {
                            ToastUtils.show(R.string.err_text)
                        }

                        override fun onNext(t: Boolean) {
                            video.subscribed = false
                            for (listener in listeners) {
                                listener.onVideoChanged(video)
                            }
                            ToastUtils.show(context.getString(R.string.video_owner_unsubscribed, video.ownerName))
                        }
                    })
        }
    }

    /**
     * onVideoChanged receives the controller's own VideoFile after each change. dismiss is called
     * after a report is sent.
     */
    interface VideoListener {
        fun onVideoChanged(newVideo: VideoFile)

        fun dismiss()
    }

    companion object {
        /**
         * Read once when the companion object loads and shared by every controller, so a later
         * change to the setting does not affect this value.
         */
        private val accessLevel: Int = TimeFormatter.getMaxVideoQuality()

        fun refreshFavoriteState(controller: VideoFileController, context: Context) {
            // Asks whether the current user has this video added. VideoStateCallback writes the
            // answer into added and notifies listeners.
            IsVideoAdded(AuthManager.getCurrent().getUid(), controller.video.ownerId, controller.video.videoId).observe().subscribe(VideoStateCallback(controller, context, context))
        }

        fun onNewsEntryUpdated(controller: VideoFileController, entry: NewsEntry) {
            // Ignores entries that are not Videos or whose video does not equal this controller's
            // video.
            if (entry !is Videos) return
            entry.videoAttachment?.video?.let {
                if (it == controller.video) {
                    if (it.liked != controller.video.liked) {
                        controller.video.liked = it.liked
                        // The like count is adjusted locally, not copied. For example, liked false
                        // with 10 likes, followed by an update with liked true, gives liked true
                        // with 11 likes.
                        controller.video.likes += if (it.liked) 1 else -1
                    }

                    if (it.reposted != controller.video.reposted) {
                        controller.video.reposted = it.reposted
                        controller.video.reposts = it.reposts
                    }

                    // A negative view count in the update is ignored.
                    if (it.views >= 0 && it.views != controller.video.views) {
                        controller.video.views = it.views
                    }
                    // Listeners are notified whenever the video matches, even if no field changed.
                    for (listener in controller.listeners) {
                        listener.onVideoChanged(controller.video)
                    }
                }
            }
        }

        @JvmStatic
        fun requestAds(context: Context, adsDataProvider: VideoView.AdsDataProvider) {
            adsDataProvider.load(context)
        }
    }

    /**
     * Does nothing once the controller has been collected.
     */
    class Receiver(private val controllerRef: WeakReference<VideoFileController>) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.vkontakte.android.VIDEO_MOVED" == intent.action) {
                val controller = controllerRef.get()
                controller?.let { refreshFavoriteState(it, context) }
            }
        }
    }
}
