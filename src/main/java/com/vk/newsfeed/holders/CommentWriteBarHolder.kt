/*
 * Runs an inline comment bar shown under a post in a scrolling list. `bind` resets the bar for the
 * post, then loads any cached draft and pushes it into the edit field and attachment strip.
 * Typing, attaching and picking stickers keep the single `comment` model in sync. They also switch
 * the bar between an avatar-and-hint look and an editing look with an attach button and a send
 * action. Sending waits for pending uploads, creates the comment through `WallCreateComment` and,
 * on success, appends it to the post's activity and broadcasts the post on the newsfeed event bus.
 * Drafts are saved when the field loses focus or the row detaches, and removed once the comment is
 * empty or sent.
 */
package com.vk.newsfeed.holders

import android.app.ProgressDialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.vk.common.cache.CacheStorage
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.isNotVisible
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.util.ContextUtils
import com.vk.core.util.InputUtils
import com.vk.core.util.Screen
import com.vk.core.util.SimpleTextWatcher
import com.vk.core.util.ToastUtils
import com.vk.core.keyboard.KeyboardHeightProvider
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Activity
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.stickers.StickerItem
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.extensions.isVisible
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.stats.StatsHelper
import com.vk.stickers.StickerConfig
import com.vk.stickers.StickersView
import com.vk.stickers.popup.KeyboardPopupController
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.ViewUtils
import com.renrero.next.api.wall.WallCreateComment
import com.renrero.next.attachments.ArticleAttachment
import com.renrero.next.attachments.GraffitiAttachment
import com.renrero.next.attachments.PendingGraffitiAttachment
import com.renrero.next.attachments.SnippetAttachment
import com.renrero.next.attachments.StickerAttachment
import com.renrero.next.attachments.UploadableAttachment
import com.renrero.next.auth.AuthManager
import com.renrero.next.stickers.StickersMod
import com.renrero.next.ui.WriteBar
import com.renrero.next.upload.UploadManager
import com.renrero.next.upload.UploadTaskListener
import com.renrero.next.utils.L
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlin.math.floor
import kotlin.math.max

class CommentWriteBarHolder(parent: ViewGroup, fragment: ActivityLauncher, private val listener: InlineCommentListener)
    : NewsEntryHolder<NewsEntry>(R.layout.newsfeed_inline_comment_writebar, parent), View.OnAttachStateChangeListener, View.OnClickListener {
    /**
     * The host owns the sticker and emoji panel. This holder points the panel at its own listeners
     * only in `enableStickersSuggest`, and `bind` sets them back to `EMPTY` and a null anchor.
     */
    interface InlineCommentListener {
        fun setStickersListener(listener: StickersView.Listener)
        fun setStickersAnchor(anchor: View?)
        fun setEmojiListener(listener: KeyboardPopupController.PopupStateListener?)
        /**
         * Receives the adapter layout position and the current item height in pixels. It is called
         * when the field is tapped, and when stickers open on non-tablets.
         */
        fun onHeightChanged(position: Int, maxHeight: Int)
        fun isStickersVisible(): Boolean
        fun showStickers()
        fun hideStickers()
        fun resetStickers()
        fun dismissStickers()
    }

    private val photoView = itemView.findViewNoClick<VKImageView>(R.id.photo)
    val writeBar = itemView.findViewNoClick<WriteBar>(R.id.write_bar)
    private val editText = writeBar.findViewNoClick<EditText>(R.id.writebar_edit)
    private val textArea = writeBar.findViewNoClick<View>(R.id.writebar_text_area)
    private val actionView = writeBar.findViewNoClick<View>(R.id.writebar_action)
    private val attachView = writeBar.findViewNoClick<View>(R.id.writebar_attach)
    /**
     * True only while `restoreDraft` runs. `onAttachmentsChanged` then skips its sync, so
     * re-adding draft attachments cannot overwrite `comment.attachments` mid-loop.
     */
    val isRestoringDraft: Boolean
        get() = isRestoring
    private var isRestoring = false

    /**
     * The one model of text, attachments and reply target. `bind` clears it,
     * `DraftRestoreConsumer` fills it, and it is copied when saving a draft and when building the
     * posted comment.
     */
    var comment = Activity.Comment()
        private set

    /**
     * One draft per post. The key reads `item`, so it is valid only after `bind`.
     */
    private val draftKey: String
        get() = "inline:comment:draft:${post.uniqueKey}"

    init {
        attachView.visibility = View.INVISIBLE
        //prevent keyboard show on click
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
        // Because the field is not focusable, taps arrive in `onClick`, which turns focus on and
        // opens the keyboard itself.
        editText.setOnClickListener(this)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        writeBar.setWriteBarListener(object : WriteBar.WriteBarListener {
            // The order matters: reset the panel, attach this holder's listeners, then show it.
            // Height is reported only on non-tablets, then the caret moves to the end and other
            // views drop focus.
            override fun onStickersClick() {
                listener.resetStickers()
                enableStickersSuggest()
                listener.showStickers()
                if (!Screen.isTablet(parent.context)) {
                    notifyHeightChanged()
                }
                setEditing()
                clearEditFocus()
            }

            override fun onAttachmentsChanged() {
                // Only the emptying case is handled here: with no text and no attachments left,
                // the send action hides and the end margin shrinks. `onAttachmentAdded` does the
                // opposite switch.
                if (!isRestoringDraft) {
                    comment.attachments = writeBar.attachments
                    val empty = isCommentEmpty()
                    if (empty) {
                        actionView.setVisible(false)
                        applyEndMargin(true)
                    }
                }
            }

            override fun onAttachClick() {
                showAttachButton()
            }

            override fun onCollapse() {
                // Acts only while the keyboard is hidden. The extra hide runs only when the
                // activity window uses `SOFT_INPUT_ADJUST_NOTHING`.
                if (!KeyboardHeightProvider.isKeyboardVisible) {
                    collapseAvatar()
                    parent.context?.let { ContextUtils.findActivity(it)?.window?.attributes }?.let {
                        if (it.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                            InputUtils.hideKeyboard(parent.context)
                        }
                    }

                }
            }

            override fun onSendClick(editable: Editable) {
                // With uploads still pending, the send waits behind a progress dialog; otherwise
                // the text is sent immediately.
                if (writeBar.hasPendingUploads())
                    uploadWithProgress()
                else
                    sendFromText()
            }

            // Graffiti bypasses the form. A pending graffiti is uploaded and then posted alone, a
            // finished one is posted at once, and both return true without touching the layout.
            // Any other attachment switches to the editing look and returns false.
            override fun onAttachmentAdded(attachment: Attachment): Boolean {
                if (attachment is PendingGraffitiAttachment) {
                    uploadPendingAttachment(attachment)
                    return true
                }

                if (attachment is GraffitiAttachment) {
                    sendAttachment(attachment)
                    return true
                }
                photoView.setVisible(false)
                attachView.setVisible(true).also { attachView.isEnabled = true }
                applyEndMargin(false)
                actionView.setVisible(true)

                return false
            }
        })
        // Becomes null when the launcher is not a support `Fragment`.
        writeBar.setFragment(fragment as? android.support.v4.app.Fragment)
        writeBar.setAttachLimits(2)
        writeBar.setGraffitiAllowed(true)
        writeBar.setLocationAllowed(false)
        parent.context?.let { ContextUtils.findActivity(it) }?.let { writeBar.bindActivity(it) }
        val container = itemView.findViewNoClick<View>(R.id.write_bar_edit_area_container)
        val contentSidePadding = resources.getDimensionPixelSize(R.dimen.post_side_padding)
        (photoView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The avatar's start margin is the larger of 16dp and the post side padding, and the
            // container takes the remainder. For example, with 20dp of padding the avatar gets
            // 20dp and the container 4dp per side; with 12dp the avatar gets 16dp and the
            // container 0.
            it.marginStart = max(resources.dpToPx(16f), contentSidePadding)
        }
        container.setPadding(max(0, contentSidePadding - resources.dpToPx(16f)), 0, max(0, contentSidePadding - resources.dpToPx(16f)), 0)
        (editText.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginStart = resources.dpToPx(8f)
        }

        editText.setHint(R.string.comment)
        editText.includeFontPadding = false

        // On losing focus the field becomes non-focusable again, so the next tap goes back through
        // `onClick`. It then restores the avatar if the comment is empty, resets the sticker
        // button and saves the draft.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                showAttachButton()
            else {
                collapseAvatar(fromClick = false)
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                resetStickerButton()
                saveDraft()
            }
        }

        // While the sticker panel is visible, Back is consumed on both down and up, but the panel
        // hides only on up; no other handler sees that key press.
        editText.setOnKeyListener({ _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && listener.isStickersVisible()) {
                if (event.action == KeyEvent.ACTION_UP) {
                    listener.hideStickers()
                }
                true
            } else {
                false
            }
        })

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // The name is misleading: this holds whether the new text is blank. Blank text
                // also drops the reply target, so clearing the field cancels a reply.
                val commentWasEmpty = editable.isBlank()
                comment.text = editable.toString()
                if (commentWasEmpty) {
                    comment.replyToCommentId = 0
                } else {
                    showAttachButton()
                }
                // Emptiness also counts attachments, so the send action stays visible for an
                // attachment-only comment.
                val isEmpty = isCommentEmpty()
                applyEndMargin(isEmpty)
                actionView.setVisible(!isEmpty)
            }
        })
        // Keeps the IME from switching to its full-screen extract editor.
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // Needed so `onViewDetachedFromWindow` can save the draft when the row scrolls away.
        itemView.addOnAttachStateChangeListener(this)

        (writeBar.findViewNoClick<View>(R.id.write_bar_attach_editor).layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = resources.dpToPx(8f)
        }
    }

    private val stickersListener = object : StickersView.Listener {
        override fun onStickerClick(pack: Int, item: StickerItem?, source: String?) {
            item ?: return
            // If `modifyStickerNews` returns nothing, a `StickerAttachment` is built from the
            // item, with `accessKey` set to the animation URL. Either way the result must cast to
            // `UploadableAttachment` and is posted as its own comment.
            var attachment = StickersMod.modifyStickerNews(item)
            if (attachment == null) {
                val stickerAttachment = StickerAttachment()
                stickerAttachment.stickerId = item.id
                stickerAttachment.url = item.getImageUrl(StickerConfig.SIZE_STICKER_MY)
                stickerAttachment.accessKey = item.animationUrl
                stickerAttachment.productId = pack

                attachment = stickerAttachment
            }
            uploadPendingAttachment(attachment as UploadableAttachment<*>)
        }

        override fun onEmojiSelected(text: String) {
            // Inserts at `selectionEnd` without replacing a selection. The caret then moves past
            // the inserted text if that offset exists, e.g. end 3 plus "ab" gives 5.
            val start = editText.selectionEnd
            editText.text.insert(start, text)
            val pos = start + text.length
            if (editText.length() >= pos) {
                editText.setSelection(pos, pos)
            }
            listener.dismissStickers()
        }

        override fun onBackspaceClick() {
            // Only a key-down is dispatched; that is enough for `EditText` to delete one
            // character.
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
    }

    override fun bind(item: NewsEntry?) {
        // The item must be a `Post`. The subscribe order is: `DraftRestoreConsumer` fills
        // `comment`, errors are logged, and completion calls `restoreDraft`. So views are
        // refreshed even with no draft, but not after an error.
        val post = item as Post

        listener.resetStickers()
        listener.setStickersListener(StickersView.Listener.EMPTY)
        listener.setStickersAnchor(null)
        listener.setEmojiListener(null)
        writeBar.init(true, post.ownerId)
        writeBar.ownerId = post.ownerId
        writeBar.postId = post.postId

        val photo = AuthManager.getCurrentUser().photo
        if (!photo.isNullOrEmpty())
            photoView.load(photo)
        else
            photoView.clear()
        photoView.setVisible(true)
        attachView.isEnabled = false
        attachView.visibility = View.INVISIBLE
        clearCommentFields()
        // The key is captured now so the consumer can tell if the holder was rebound before the
        // cache answered.
        val key = draftKey
        CacheStorage.get<Activity.Comment>(key)
                .subscribe(DraftRestoreConsumer(this, key), ErrorLogConsumer, ReloadDraftAction(this))
    }

    /**
     * Always moves the caret to the end; with `start` it first opens the keyboard.
     */
    fun setEditing(start: Boolean = false) {
        if (start) {
            showKeyboard()
        }
        editText.setSelection(editText.length())
    }

    /**
     * Brings the avatar back only if it is hidden and nothing is typed or attached. Clearing focus
     * here fires the focus listener, which saves the draft. That listener passes `fromClick =
     * false` so it does not clear focus again.
     */
    fun collapseAvatar(fromClick: Boolean = true) {
        if (photoView.isNotVisible && isCommentEmpty()) {
            val animDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
            attachView.isEnabled = false
            me.brasavel.appkit.c.ViewHelper.setVisibility(photoView, View.VISIBLE, true, animDuration)
            attachView.visibility = View.INVISIBLE
        }
        if (fromClick && editText.hasFocus()) {
            editText.clearFocus()
        }

    }

    /**
     * The attach button fades in after 80% of the avatar's fade-out, so the two overlap. For
     * example, a 200 ms duration gives a 160 ms delay.
     */
    fun showAttachButton() {
        if (photoView.isVisible) {
            val animDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
            attachView.isEnabled = true
            me.brasavel.appkit.c.ViewHelper.setVisibility(photoView, View.GONE, true, animDuration)
            itemView.postDelayed(object : Runnable {
                override fun run() {
                    me.brasavel.appkit.c.ViewHelper.setVisibility(attachView, View.VISIBLE, true, animDuration)
                }
            }, floor(animDuration * .8f).toLong())
        } else
            attachView.visibility = View.VISIBLE
    }

    fun notifyHeightChanged() {
        listener.onHeightChanged(layoutPosition, itemView.height)
    }

    /**
     * Removes focus from whichever other view holds it in the activity, but leaves the edit
     * field's focus alone.
     */
    private fun clearEditFocus() {
        val activity = parent.context?.let { ContextUtils.findActivity(it) }
        val focusView = activity?.currentFocus
        if (focusView !== editText && focusView != null) {
            focusView.clearFocus()
        }
    }

    /**
     * Undoes `enableStickersSuggest` on the bar side: closes the emoji popup, restores the outline
     * smile icon and detaches auto-suggest.
     */
    fun resetStickerButton() {
        writeBar.hideEmojiPopup()
        writeBar.setButtonIcon(R.id.writebar_emoji, R.drawable.ic_smile_outline_28, ContextCompat.getColor(parent.context, R.color.light_blue_gray))
        writeBar.setStickersSuggestEnabled(false)
        writeBar.setAutoSuggestPopupListener(StickersView.Listener.EMPTY)
    }

    /**
     * Sets the end-side margin: the right margin in LTR and the left in RTL. 52dp leaves room for
     * the send action; 4dp is used when it is hidden.
     */
    private fun applyEndMargin(removeIcon: Boolean) = (textArea.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        if (textArea.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            if (removeIcon) {
                it.rightMargin = resources.dpToPx(4f)
            } else {
                it.rightMargin = resources.dpToPx(52f)
            }
        } else {
            if (removeIcon) {
                it.leftMargin = resources.dpToPx(4f)
            } else {
                it.leftMargin = resources.dpToPx(52f)
            }
        }
    }

    override fun onClick(view: View) {
        if (view == editText) {
            notifyHeightChanged()
            showKeyboard()
            enableStickersSuggest()
        }
    }

    /**
     * Reattached rows start non-focusable, so taps again go through `onClick`.
     */
    override fun onViewAttachedToWindow(view: View) {
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
    }

    override fun onViewDetachedFromWindow(view: View) {
        saveDraft()
    }

    /**
     * Null or whitespace-only text counts as empty, and so does a null or empty attachment list.
     */
    private fun isCommentEmpty(): Boolean {
        return comment.text.isNullOrBlank() && comment.attachments.isNullOrEmpty()
    }

    private fun clearDraft() {
        CacheStorage.remove(draftKey)
    }

    private fun saveDraft() {
        if (isCommentEmpty()) {
            clearDraft()
        } else {
            // The draft takes its attachments from the bar's current list rather than from
            // `comment`.
            CacheStorage.put(draftKey, comment.copy(attachments = writeBar.attachments))
        }
    }

    /**
     * `setText` fires the text watcher, which rewrites `comment.text` and clears the reply target
     * if the text is blank. The avatar scale is reset to 1 before visibility is chosen from
     * `isEmpty`.
     */
    private fun restoreDraft() {
        isRestoring = true
        val text = comment.text
        editText.setText(text)
        val isEmpty = isCommentEmpty()
        writeBar.clearAttachments()
        comment.attachments?.forEach {
            writeBar.addAttachment(it)
        }
        val avatarSize = 1f
        photoView.scaleX = avatarSize
        photoView.scaleY = avatarSize
        photoView.setVisible(isEmpty)
        attachView.isEnabled = !isEmpty
        attachView.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        actionView.setVisible(!isEmpty)
        applyEndMargin(isEmpty)
        setEditing()
        isRestoring = false
    }

    private fun uploadWithProgress() {
        val dialog = ProgressDialog(parent.context).apply {
            setMessage(getString(R.string.loading))
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }
        dialog.show()
        // On success the dialog closes and the normal text send runs; on failure an error toast is
        // shown.
        val upload = {
            ViewUtils.dismissDialog(dialog)
            sendFromText()
        }
        val error = {
            ViewUtils.dismissDialog(dialog)
            ToastUtils.show(R.string.error)
        }
        writeBar.waitForUploads(upload, error)
    }

    /**
     * The result listener is registered under the attachment's upload id before the task starts.
     * Cancelling the dialog cancels the task and unregisters the listener. A finished upload is
     * posted with no text and the form kept.
     */
    private fun uploadPendingAttachment(attachment: UploadableAttachment<*>) {
        val dialog = ProgressDialog(parent.context).apply {
            setMessage(getString(R.string.loading))
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }
        dialog.show()
        val listener = object : UploadTaskListener.UploadResultListener {
            override fun onUploadDone(uploadId: Int, attachment: Attachment) {
                dialog.setOnCancelListener(null)
                ViewUtils.dismissDialog(dialog)
                sendAttachment(attachment)
            }

            override fun onUploadFailed(attachment: Attachment?) {
                dialog.setOnCancelListener(null)
                ViewUtils.dismissDialog(dialog)
                ToastUtils.show(R.string.error)
            }
        }
        val uploadTaskParent = UploadTaskListener(attachment.uploadId, listener)
        val task = attachment.createUploadTask(parent.context)
        dialog.setOnCancelListener {
            UploadManager.getInstance()
                    .cancel(task.uploadId)
            uploadTaskParent.unregister()
        }
        uploadTaskParent.register()
        UploadManager.start(parent.context, task)
    }

    private fun sendFromText() {
        // Converts mention markup into bracket form and trims leading and trailing characters up
        // to space. For example, "hi *id5 (Ann) " becomes "hi [id5|Ann]", and "*club-7 (Team)"
        // becomes "[club-7|Team]".
        val postText = writeBar.text.replace("\\*((?:id|club)[0-9-]+) \\(([^\\)]+)\\)".toRegex(), "[\$1|\$2]").trim { it <= ' ' }
        val attachments = writeBar.attachments
        sendComment(postText, attachments, true)
    }

    private fun sendComment(text: String, attachments: List<Attachment>, resetForm: Boolean) {
        // Nothing is sent when both text and attachments are empty. A source tag starting with
        // "feed" marks a feed send, a match with the discover ref marks discover, and anything
        // else marks wall.
        if (text.isNotEmpty() || attachments.isNotEmpty()) {
            val tag = sourceTag
            val source = if (tag != null && tag.startsWith("feed")) {
                "feed_inline"
            } else if (StatsHelper.getDiscoverRef() == sourceTag) {
                "discover_inline"
            } else {
                "wall_inline"
            }
            // A null request is silently skipped. The current reply target is sent along, and a
            // loading dialog covers the request.
            WallCreateComment.create(item as NewsEntry, text, comment.replyToCommentId, attachments, 0, source)?.observe()
                    ?.withLoadingDialogDefaults(parent.context)
                    ?.subscribe(CommentSubmitConsumer(this, attachments, text, resetForm), NetworkErrorConsumer)
        }
    }

    private fun clearCommentFields() {
        comment.text = ""
        comment.attachments = null
        comment.replyToCommentId = 0
    }

    /**
     * Points both the bar's auto-suggest and the host's panel at `stickersListener`, and anchors
     * the panel to the bar's emoji button.
     */
    private fun enableStickersSuggest() {
        writeBar.setStickersSuggestEnabled(true)
        writeBar.setAutoSuggestPopupListener(stickersListener)
        listener.setStickersListener(stickersListener)
        listener.setStickersAnchor(writeBar.emojiAnchor)
        listener.setEmojiListener(writeBar)
    }

    /**
     * Focus must be enabled first because the field is normally non-focusable. The keyboard is
     * requested only if focus was actually taken.
     */
    private fun showKeyboard() {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        if (editText.requestFocus()) {
            val imm = parent.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private val post: Post
        get() = item as Post

    /**
     * Drops a late result if the holder has since been bound to another post. Only the first list
     * element is read.
     */
    private class DraftRestoreConsumer(private val holder: CommentWriteBarHolder, private val draftKey: String) : Consumer<Any> {
        override fun accept(drafts: Any) {
            // The draft is kept as a list of one comment.
            val comment = (drafts as List<*>).firstOrNull() as? Activity.Comment ?: return
            if (draftKey == holder.draftKey) {
                holder.comment.text = comment.text
                holder.comment.attachments = comment.attachments
                holder.comment.replyToCommentId = comment.replyToCommentId
            }
        }
    }

    private object ErrorLogConsumer : Consumer<Any> {
        override fun accept(error: Any) = L.d(error as Throwable)
    }

    /**
     * Runs on completion, after any draft has been copied into `comment`.
     */
    private class ReloadDraftAction(private val holder: CommentWriteBarHolder) : Action {
        override fun run() = holder.restoreDraft()
    }

    private class CommentSubmitConsumer(private val holder: CommentWriteBarHolder, private val attachments: List<Attachment>, private val text: String, private val resetForm: Boolean) : Consumer<Any> {
        override fun accept(commentId: Any) {
            // The result is the new comment id. The copy keeps the holder's reply target but uses
            // the text and attachments that were actually sent.
            val id = commentId as Int
            val comment = holder.comment.copy(commentId = id, text = text, attachments = attachments)
            val session = AuthManager.getCurrentUser()
            with(comment) {
                fromId = session.uid
                time = TimeUtils.getServerTimeSeconds().toLong()

                holder.post.activity?.comments?.add(this)

                val owners = holder.post.activity?.owners
                // The author is added to owners only when the owners map exists and lacks that id.
                if (owners != null && !owners.containsKey(fromId)) {
                    holder.post.activity?.owners?.put(fromId, Owner().also { owner ->
                        owner.id = session.uid
                        owner.name = session.name
                        owner.photo = session.photo
                    })
                }
                // This is the list that was sent, not `comment.attachments`. When it ends with a
                // sticker, the locally added comment shows no text.
                if (this@CommentSubmitConsumer.attachments.lastOrNull() is StickerAttachment) {
                    text = ""
                }
                // Only text sends reset the form; a graffiti or sticker sent alone leaves typed
                // text and the draft in place.
                if (resetForm) {
                    holder.clearCommentFields()
                    holder.clearDraft()
                    with(holder.writeBar) {
                        setText("")
                        clearAttachments()
                    }
                }
                // Here `attachments` is the appended comment's list, so these flags change the
                // copies shown in the post.
                attachments?.forEach { attachment ->
                    with(attachment) {
                        when (this) {
                            is SnippetAttachment -> isCompact = true
                            is ArticleAttachment -> markViewed(true)
                            is StickerAttachment -> isLocked = true
                        }
                    }
                }
                // Posted to the parent's message queue, so the keyboard and panel are hidden after
                // the current callback returns.
                holder.parent.post {
                    with(holder) {
                        with(parent.context) {
                            InputUtils.hideKeyboard(this)
                        }
                        listener.hideStickers()
                    }
                }
                // Broadcasts the updated post with event code 112.
                NewsfeedCache.getEventBus().send(112, holder.post)
            }

        }
    }

    private object NetworkErrorConsumer : Consumer<Any> {
        override fun accept(error: Any) {
            ToastUtils.show(R.string.network_error_description)
            L.d(error as Throwable)
        }
    }

    private fun sendAttachment(attachment: Attachment) {
        // Attachment-only sends leave the form untouched.
        sendComment("", listOf(attachment), false)
    }

}
