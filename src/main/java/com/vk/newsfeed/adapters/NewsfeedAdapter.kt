/*
 * Feeds a RecyclerView with AttachmentState items: each item's integer view type picks one of many
 * holder classes, and the item is then bound into that holder. The adapter also owns a shared
 * sticker keyboard popup. The popup is built when the adapter attaches to a RecyclerView and
 * dropped again on detach. Weak references to every comment write-bar holder it creates let
 * activity results, keyboard state changes and sticker resets be forwarded to those holders. Write
 * bars call back into the adapter to show, hide or anchor the popup and to scroll the list above
 * the keyboard, so activityLauncher must be set before a write-bar view type is created.
 */
package com.vk.newsfeed.adapters

import android.content.Intent
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.vk.core.util.ContextUtils
import com.vk.core.util.InputUtils
import com.vk.core.util.Screen
import com.vk.core.keyboard.KeyboardHeightProvider
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.lists.BaseListAdapter
import com.vk.lists.ListUtils.Predicate2
import com.vk.lists.ListUtils.Transformer
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.holders.AdsFooterHolder
import com.vk.newsfeed.holders.AppsCarouselHolder
import com.vk.newsfeed.holders.AppsHolder
import com.vk.newsfeed.holders.AppsListHolder
import com.vk.newsfeed.holders.AttachmentHeaderHolder
import com.vk.newsfeed.holders.CommentPollHolder
import com.vk.newsfeed.holders.CommentPreviewHolder
import com.vk.newsfeed.holders.CommentWriteBarHolder
import com.vk.newsfeed.holders.EasyPromoteButtonHolder
import com.vk.newsfeed.holders.EasyPromoteStateHolder
import com.vk.newsfeed.holders.FeedSourcesHolder
import com.vk.newsfeed.holders.attachments.GeoMapHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.LinkGifHolder
import com.vk.newsfeed.holders.LocationHolder
import com.vk.newsfeed.holders.MarkedAdsHolder
import com.vk.newsfeed.holders.NewsEntryHolder
import com.vk.newsfeed.holders.PollHolder
import com.vk.newsfeed.holders.PostAttachHolder
import com.vk.newsfeed.holders.PostCommentHolder
import com.vk.newsfeed.holders.PostLikesHolder
import com.vk.newsfeed.holders.PostTextHolder
import com.vk.newsfeed.holders.SignatureHolder
import com.vk.newsfeed.holders.StatsHolder
import com.vk.newsfeed.holders.SuggestedUsersHolder
import com.vk.newsfeed.holders.WidgetHolder
import com.vk.newsfeed.holders.attachments.AlbumAttachmentHolder
import com.vk.newsfeed.holders.attachments.AnimationHolder
import com.vk.newsfeed.holders.attachments.ArticleSmallHolder
import com.vk.newsfeed.holders.ButtonsHolder
import com.vk.newsfeed.holders.attachments.DocumentAttachHolder
import com.vk.newsfeed.holders.attachments.GraffitiHolder
import com.vk.newsfeed.holders.attachments.LinkAttachmentHolder
import com.vk.newsfeed.holders.attachments.LinkHolder
import com.vk.newsfeed.holders.attachments.LinkVideoHolder
import com.vk.newsfeed.holders.attachments.MarketAlbumAttachmentHolder
import com.vk.newsfeed.holders.attachments.MarketAttachmentHolder
import com.vk.newsfeed.holders.attachments.NoteAttachmentHolder
import com.vk.newsfeed.holders.attachments.PhotoHolder
import com.vk.newsfeed.holders.attachments.PhotoListHolder
import com.vk.newsfeed.holders.attachments.PodcastAttachmentHolder
import com.vk.newsfeed.holders.attachments.PollAttachmentHolder
import com.vk.newsfeed.holders.attachments.PrettyCardHolder
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.newsfeed.holders.attachments.SnippetLargeHolder
import com.vk.newsfeed.holders.attachments.SnippetSmallHolder
import com.vk.newsfeed.holders.attachments.StickerAttachmentHolder
import com.vk.newsfeed.holders.attachments.StickerHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.attachments.ThumbsHolder
import com.vk.newsfeed.holders.attachments.VideoSnippetHolder
import com.vk.newsfeed.holders.attachments.WikiHolder
import com.vk.newsfeed.holders.inline.AudioCommentHolder
import com.vk.newsfeed.holders.inline.SmallAudioCommentHolder
import com.vk.newsfeed.holders.inline.BigPhotoCommentHolder
import com.vk.newsfeed.holders.inline.PhotoCommentHolder
import com.vk.newsfeed.holders.inline.TextCommentHolder
import com.vk.newsfeed.holders.inline.PlainTextCommentHolder
import com.vk.stickers.AnimationViewRegistry
import com.vk.stickers.StickersView
import com.vk.stickers.popup.KeyboardPopupController
import com.renrero.next.R
import com.renrero.next.ui.holder.video.SingleVideoHolder
import com.renrero.next.ui.holder.video.VideoAttachmentHolder
import com.renrero.next.ui.holder.video.VideoSnippetAutoPlayHolder
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.ui.recyclerview.ItemFlagsProvider
import java.lang.ref.WeakReference

/**
 * Works over the single item list held by BaseListAdapter, answering holder creation, per-position
 * flags, and image counts and URLs from that same list.
 */
class NewsfeedAdapter(private val imageLoader: AvatarHelper) : BaseListAdapter<AttachmentState, RecyclerView.ViewHolder>(),
    CommentWriteBarHolder.InlineCommentListener, ItemFlagsProvider, me.brasavel.appkit.b.ImageLoadingAdapter {

    /**
     * Handed to header and apps holders on every bind; while unset, those holders receive null.
     */
    private var clickListener: OnEntryClickListener? = null
    /**
     * Set on every NewsEntryHolder at bind time, so a listener set later reaches holders only as
     * they are rebound.
     */
    private var holderListener: NewsEntryHolder.EntryActionListener? = null
    /**
     * Receives the entry id and animation view of each StickerAttachmentHolder as it is bound.
     */
    private var stickerCallback: com.vk.stickers.AnimationViewRegistry? = null
    /**
     * Created in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; every use is
     * a null-safe call, so calls before attach or after detach do nothing.
     */
    private var stickersView: StickersView? = null
    private var stickerPopup: com.vk.stickers.popup.KeyboardPopupController? = null
    /**
     * When null, onHeightChanged measures from Screen.height() instead of this view's bottom edge.
     */
    private var bottomNavView: View? = null
    /**
     * Held weakly so the adapter does not keep the app bar and its view hierarchy reachable.
     */
    private var appBarLayout: WeakReference<AppBarLayout>? = null
    /**
     * Reused buffer for getLocationOnScreen, where index 0 receives x and index 1 receives y.
     */
    private val location = intArrayOf(0, 0)
    /**
     * Entries are only added, in onCreateViewHolder, and each loop over them skips references
     * whose holder has already been collected.
     */
    private val holders = ArrayList<WeakReference<CommentWriteBarHolder>>()

    /**
     * Read when view type 65 is created; if it has not been assigned by then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityLauncher: ActivityLauncher

    /**
     * Range-checked, so a position outside the list reports 0 images; for a 5-item list, position
     * 5 gives 0.
     */
    override fun getImageCountForItem(position: Int): Int {
        return if (position in items.items.indices) items.items[position].imageCount else 0
    }

    /**
     * Indexes the list directly, so position must lie inside it, and section is passed through to
     * the item unchanged.
     */
    override fun getImageURL(position: Int, section: Int): String? {
        return items.items[position].getImageUrl(section)
    }

    override fun setStickersAnchor(view: View?) {
        stickerPopup?.setAnchor(view, -1315086)
    }

    override fun setEmojiListener(listener: KeyboardPopupController.PopupStateListener?) {
        stickerPopup?.setStateListener(listener)
    }

    override fun setStickersListener(listener: StickersView.Listener) {
        stickersView?.setListener(listener)
    }

    override fun dismissStickers() {
        stickersView?.dismiss()
    }

    /**
     * Reports false while there is no popup, as before attach.
     */
    override fun isStickersVisible(): Boolean {
        return stickerPopup?.isShowing ?: false
    }

    /**
     * Only non-null data with a request code above 10000 is routed, and missing owner_id or
     * post_id extras read as 0. Holders that have been collected or whose view is off-window are
     * skipped. The first attached holder whose Post matches both ids gets the result, and the
     * search ends there. An attached holder with a null item also ends the search.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && requestCode > 10000) {
            val ownerId =
                data.getIntExtra("owner_id", 0)
            val postId = data.getIntExtra("post_id", 0)
            for (reference in holders) {
                val holder = reference.get() ?: continue
                if (!holder.itemView.isAttachedToWindow) continue
                val post = holder.item as Post? ?: return
                if (post.ownerId == ownerId && post.postId == postId) {
                    val writeBar = holder.writeBar
                    writeBar.onActivityResult(requestCode, resultCode, data)
                    return
                }
            }
        }
    }

    /**
     * Matches items whose getViewType() equals the position argument and whose entry equals the
     * given entry. Each match is replaced by a new AttachmentState(entry, position) that copies
     * the old imageCount, state, groupState and data. For example, updateEntry(e, 3) swaps an item
     * with view type 3 and an equal entry for a new state built from (e, 3), keeping its old image
     * count.
     */
    fun updateEntry(entry: NewsEntry, position: Int) {
        replaceMatching(object : Predicate2<AttachmentState> {
            override fun test(item: AttachmentState): Boolean {
                return item.getViewType() == position && item.entry == entry
            }
        }, object : Transformer<AttachmentState> {
            override fun transform(item: AttachmentState): AttachmentState? {
                val newItem =
                    AttachmentState(entry, position)
                newItem.imageCount = item.imageCount
                newItem.state = item.state
                newItem.groupState = item.groupState
                newItem.data = item.data
                return newItem
            }
        })
    }

    fun setClickListener(listener: OnEntryClickListener) {
        clickListener = listener
    }

    fun setHolderListener(listener: NewsEntryHolder.EntryActionListener) {
        holderListener = listener
    }

    fun setStickerCallback(callback: AnimationViewRegistry) {
        stickerCallback = callback
    }

    /**
     * The item's layout value is returned unchanged as its flags.
     */
    override fun getItemFlags(position: Int): Int {
        val item = items.items[position]
        return item.layout
    }

    override fun b() {}

    /**
     * Returns true only when a showing popup was hidden, so callers can tell whether anything was
     * closed.
     */
    fun closePopupIfVisible(): Boolean {
        if (stickerPopup?.isShowing == true) {
            stickerPopup?.hide()
            return true
        }
        return false
    }

    /**
     * Every change first dismisses the popups of each live write bar. Further handling runs only
     * for state 1 while the adapter is attached to a RecyclerView.
     */
    fun onKeyboardStateChanged(state: Int) {
        for (reference in holders) {
            reference.get()?.writeBar?.dismissPopups()
        }
        if (state == 1 && attachedRecyclerView?.context != null) {
            // Checked non-null in the condition above.
            val ctx = attachedRecyclerView?.context!!
            var isFullscreen = false
            // With the keyboard hidden, the sticker popup is hidden. The keyboard is also hidden
            // when the activity window uses SOFT_INPUT_ADJUST_NOTHING. With the keyboard showing,
            // only the keyboard is hidden.
            if (!KeyboardHeightProvider.isKeyboardVisible) {
                val activity = ContextUtils.findActivity(ctx)
                if (activity != null) {
                    val window = activity.window
                    if (window != null) {
                        val lp = window.attributes
                        if (lp != null && lp.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                            isFullscreen = true
                        }
                    }
                }
                if (isFullscreen) {
                    InputUtils.hideKeyboard(ctx)
                    stickerPopup?.hide()
                } else {
                    stickerPopup?.hide()
                }
            } else {
                InputUtils.hideKeyboard(ctx)
            }
        }
    }

    /**
     * Collapses the app bar without animation so the list's screen position is settled before
     * measuring. The measuring and scrolling are posted to run after the pending layout pass.
     */
    override fun onHeightChanged(position: Int, height: Int) {
        val appBarLayout = this.appBarLayout?.get()
        appBarLayout?.setExpanded(false, false)
        attachedRecyclerView?.post {
            attachedRecyclerView?.getLocationOnScreen(location)
            // This is the y coordinate of the RecyclerView's top edge on screen, read from index 1
            // of the buffer.
            val statusBarHeight = location.last()
            val layoutManager =
                attachedRecyclerView?.layoutManager as? LinearLayoutManager
            // Example: a bottom of 1800, a keyboard of 700, a height of 150 and a top y of 100
            // give an offset of 850. The item then spans 950 to 1100 on screen, ending exactly at
            // the keyboard's top, 1800 − 700.
            val bottomOffset =
                (bottomNavView?.bottom
                    ?: Screen.height()) - KeyboardHeightProvider.keyboardHeight - height - statusBarHeight
            layoutManager?.scrollToPositionWithOffset(position, bottomOffset)
        }
    }

    fun hidePopup() {
        if (stickerPopup?.isShowing == true) {
            stickerPopup?.hide()
        }
    }

    override fun hideStickers() {
        hidePopup()
    }

    override fun showStickers() {
        stickerPopup?.toggle()
    }

    override fun getItemCount(): Int {
        return items.size()
    }

    override fun getItemViewType(position: Int): Int {
        val item = items.items[position]
        return item.viewType
    }

    /**
     * The position itself serves as the id, so ids follow positions rather than items when the
     * list shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Forwards the reset to the sticker button of every live write bar.
     */
    override fun resetStickers() {
        for (reference in holders) {
            val writeBar = reference.get()
            writeBar?.resetStickerButton()
        }
    }

    /**
     * Collapses the avatar of every live write bar, then hides the shared popup.
     */
    fun resetHolders() {
        for (reference in holders) {
            val writeBar = reference.get() ?: continue
            writeBar.collapseAvatar()
        }
        stickerPopup?.hide()
    }

    fun hideStickerPopup() {
        stickerPopup?.hide()
    }

    /**
     * Builds a fresh StickersView for each attach. A popup controller is created only when an
     * Activity can be found from the context; it is anchored to bottom_nav_content, or to the
     * RecyclerView's root view when that id is absent.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val stickersView =
            StickersView(recyclerView.context)
        val activity =
            ContextUtils.findActivity(stickersView.context)
        if (activity != null) {
            val view = activity.findViewById<View>(R.id.bottom_nav_content)
                ?: recyclerView.rootView
            if (view != null) stickerPopup =
                KeyboardPopupController(activity, view, stickersView, false)
        }
        this.stickersView = stickersView
        val appBarLayout =
            (recyclerView.rootView?.findViewNoClick(R.id.app_bar_layout) as AppBarLayout?)
        // The reference is replaced only when an app bar is found; otherwise any earlier reference
        // stays.
        appBarLayout?.let { this.appBarLayout = WeakReference(appBarLayout) }
    }

    /**
     * Only NewsEntryHolder subclasses are bound, and all other holders are left untouched.
     * Listeners are set again on every bind because a recycled holder may have served another
     * item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsEntryHolder<*>) {
            holder.setActionListener(holderListener)
            val item = items.items[position]
            if (holder is HeaderHolder) {
                holder.setClickListener(clickListener)
            } else if (holder is AppsHolder) {
                holder.setClickListener(clickListener)
            } else if (holder is StickerAttachmentHolder) {
                stickerCallback?.onViewAttached(item.entry.id, holder.animationView)
            }
            holder.bindItem(item)
        }
    }

    /**
     * View types 11, 16 and 47, negative types and types above 72 fall through to EmptyHolder.
     * Types 0 and 20 share HeaderHolder with different layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> holder = HeaderHolder(R.layout.news_item_header, parent)
            1 -> holder = FeedSourcesHolder(parent)
            2 -> holder = PostTextHolder(parent)
            3 -> holder = PollHolder(parent)
            4 -> holder = SignatureHolder(parent)
            5 -> holder =
                ThumbsHolder(parent, imageLoader)
            6 -> holder = LinkHolder(parent)
            7 -> holder =
                AnimationHolder(parent)
            8 -> holder =
                LocationHolder(parent)
            9 -> holder = ButtonsHolder(parent)
            10 -> holder =
                CommentPreviewHolder(parent)
            12 -> holder = AttachmentHeaderHolder(parent)
            13 -> holder = StatsHolder(parent)
            14 -> holder = AdsFooterHolder(parent)
            15 -> holder = SuggestedUsersHolder(parent)
            17 -> holder =
                CommentPollHolder(parent)
            18 -> holder = PostLikesHolder(parent)
            19 -> holder = PostCommentHolder(parent)
            20 -> holder = HeaderHolder(
                R.layout.news_item_header_recommended,
                parent
            )
            21 -> holder = MarkedAdsHolder(parent)
            // These nine types share WidgetHolder, whose factory receives the view type to choose
            // its variant.
            22, 23, 24, 25, 26, 27, 28, 29, 55 -> holder =
                WidgetHolder.create(parent, viewType)
            30 -> holder = AppsListHolder(parent)
            31 -> holder = AppsHolder(parent)
            32 -> holder = AppsCarouselHolder(parent)
            33 -> holder = PhotoListHolder(parent)
            34 -> holder = SinglePhotoHolder(parent)
            35, 36 -> holder = LinkVideoHolder(parent)
            37 -> holder =
                LinkGifHolder(parent)
            38 -> holder = GeoMapHolder(parent)
            39 -> holder = TextHolder(parent)
            40 -> holder = DocumentAttachHolder(parent)
            41 -> holder = PollAttachmentHolder(parent)
            42 -> holder = SnippetSmallHolder(parent)
            43 -> holder = SnippetLargeHolder(parent)
            44 -> holder = LinkAttachmentHolder(parent)
            45 -> holder = WikiHolder(parent)
            46 -> holder = MarketAttachmentHolder(parent)
            48 -> holder = ArticleSmallHolder(parent)
            49 -> holder = PrettyCardHolder(parent)
            50 -> holder = PhotoHolder(parent)
            51 -> holder =
                VideoAttachmentHolder(parent)
            52 -> holder = AlbumAttachmentHolder(parent)
            53 -> holder =
                MarketAlbumAttachmentHolder(parent)
            54 -> holder = NoteAttachmentHolder(parent)
            56 -> holder =
                EasyPromoteButtonHolder(parent)
            57 -> holder =
                EasyPromoteStateHolder(parent)
            58 -> holder = SingleVideoHolder(parent)
            59 -> holder = PlainTextCommentHolder(parent)
            60 -> holder = PhotoCommentHolder(parent)
            61 -> holder = BigPhotoCommentHolder(parent)
            62 -> holder = SmallAudioCommentHolder(parent)
            63 -> holder = AudioCommentHolder(parent)
            64 -> holder = TextCommentHolder(parent)
            // Each write bar is registered so later keyboard, sticker and activity-result events
            // can reach it. Creating it reads activityLauncher, and the adapter itself is passed
            // as its listener.
            65 -> {
                val writeBarHolder =
                    CommentWriteBarHolder(parent, activityLauncher, this)
                holders.add(WeakReference(writeBarHolder))
                holder = writeBarHolder
            }
            66 -> holder = StickerHolder(parent)
            67 -> holder =
                StickerAttachmentHolder(parent)
            68 -> holder = GraffitiHolder(parent)
            69 -> holder = PostAttachHolder(parent)
            70 -> holder = PodcastAttachmentHolder(parent)
            71 -> holder =
                VideoSnippetAutoPlayHolder(parent)
            72 -> holder = VideoSnippetHolder(parent)
            else -> holder =
                EmptyHolder(
                    parent
                )
        }
        return holder
    }

    /**
     * Clears the popup state only when detaching from the currently attached view. super runs last
     * so attachedRecyclerView still refers to that view during the comparison.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (attachedRecyclerView === recyclerView) {
            stickersView = null
            stickerPopup = null
            bottomNavView = null
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Passed to HeaderHolder and AppsHolder at bind time.
     */
    interface OnEntryClickListener {
        fun onEntryClick(context: View, item: NewsEntry)
    }

    /**
     * A placeholder built on a bare View so unknown view types still get a holder; its bind
     * ignores the item.
     */
    class EmptyHolder(parent: ViewGroup) :
        NewsEntryHolder<NewsEntry>(View(parent.context), parent) {
        override fun bind(item: NewsEntry) {
            // do nothing
        }
    }
}
