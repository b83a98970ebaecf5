package com.vk.newsfeed.posting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import com.vk.api.execute2.ExecuteWallPost
import com.vk.attachpicker.AttachActivity
import com.vk.attachpicker.PhotoVideoAttachActivity
import com.renrero.next.R
import com.renrero.next.VkAlertDialog
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.audio.MusicTrack
import com.renrero.next.fragments.filepicker.FilePickerFragment
import com.vk.documents.list.DocumentListHelper
import com.vk.music.attach.AttachMusicActivity
import com.vk.poll.fragments.PollEditorFragment
import com.vk.common.list.ListItem
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.newsfeed.posting.attach.AttachmentAdder
import com.vk.newsfeed.posting.viewpresenter.PostingDraftPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.mention.MentionPresenter
import com.vk.newsfeed.posting.viewpresenter.text.PostTextPresenter
import com.vk.sharing.target.Target
import com.renrero.next.api.models.Group
import com.renrero.next.api.wall.WallEdit
import com.renrero.next.attachments.GeoAttachment
import com.renrero.next.attachments.LinkAttachment
import com.renrero.next.auth.AuthManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Date

/**
 * The posting screen's presenter: it holds the post being written (its target, options and
 * date), joins the screen's parts (header, text, attachments, options, draft, mentions) and sends
 * the post to the wall, or the edit of a post.
 */
class PostingHost(private val view: PostingContract.BaseView, private val interactor: PostingInteractor) : PostingContract.PostingView {

    var picker: HeaderPostingPresenter? = null
    var textPresenter: PostTextPresenter? = null
    var attachmentsView: AttachmentsContract.AttachmentsView? = null
    private var optionsCallbacks: PostingPresenter.PresenterCallbacks? = null
    private var draftPresenter: PostingDraftPresenter? = null
    private var mentionPresenter: MentionPresenter? = null

    private var target: Target? = null
    private var ownerId = 0
    private var editPost: Post? = null
    private var suggestedPost: Post? = null
    private var publishing = false
    /** Set while a post waits for its attachments' uploads; they done, it goes out (onUploadsFinished). */
    private var publishAfterUploads: Boolean? = null
    /** Set once the post is sent or dropped: no draft is kept after that. */
    private var done = false
    private var mode = 0
    private var attachmentLimit = 0
    private var date: Date? = null
    private var signature: String? = null
    private var anonymous = false
    private var signed = false
    private var commentsEnabled = true
    private var favorite = false
    private var friendsOnly = false
    private var pinned = false

    /** Every attachment comes in through it, past the limit and the edit lock. */
    val attachmentAdder: AttachmentAdder by lazy {
        AttachmentAdder(this, view, object : AttachmentAdder.Listener {
            override fun onAttachmentAdded(attachment: Attachment) {
                attachmentsView?.addAttachment(attachment)
            }

            override fun onAttachmentsAdded(list: List<Attachment>) {
                list.forEach { onAttachmentAdded(it) }
            }
        }).apply { setFilter(attachmentsView) }
    }

    fun setPresenterCallbacks(callbacks: PostingPresenter.PresenterCallbacks) {
        optionsCallbacks = callbacks
    }

    fun setViewPresenter(presenter: PostingDraftPresenter) {
        draftPresenter = presenter
    }

    fun setMentionPresenter(presenter: MentionPresenter) {
        mentionPresenter = presenter
    }

    /** Reads what the opener (PostingFragmentBuilder) asked for: the wall, a post to edit, a suggested post. */
    fun handleArguments(args: Bundle?) {
        val me = AuthManager.getCurrentUser().profile
        target = Target(me)
        ownerId = args?.getInt(PostingFragmentBuilder.OWNER_ID) ?: 0
        editPost = args?.getParcelable(PostingFragmentBuilder.EDIT_POST)
        suggestedPost = args?.getParcelable(PostingFragmentBuilder.SUGGESTED_POST)
        val group = args?.getParcelable<Group>(PostingFragmentBuilder.GROUP)
        val post = editPost ?: suggestedPost
        if (post != null) {
            ownerId = post.ownerId
            setText(post.text)
            textPresenter?.moveCursorToEnd()
        } else {
            draftPresenter?.restore()
        }
        if (group != null) target = Target(group)
        picker?.addTarget(target)
        if (post == null && group == null) {
            // The communities the user may post as fill the header's author list.
            picker?.showLoader()
            picker?.reloadPage()
        }
    }

    /** The wall the post goes to: the chosen community's, else the opened wall's, else the user's own. */
    private fun wallOwnerId(): Int {
        val target = target
        return when {
            target != null && target.id < 0 -> target.id
            ownerId != 0 -> ownerId
            else -> target?.id ?: 0
        }
    }

    override fun publish(confirmed: Boolean) {
        if (publishing) return
        // A suggested post that goes out as it came is confirmed first (showProgress asks).
        val suggested = suggestedPost
        if (!confirmed && suggested != null && suggested.text == getText()) {
            view.showProgress()
            return
        }
        if (attachmentsView?.isUploading == true) {
            publishAfterUploads = confirmed
            return
        }
        publishing = true
        val edited = editPost
        val request: Observable<*> = if (edited != null) {
            WallEdit(edited.postId, edited.ownerId, getText(), getAttachments()).observe()
        } else {
            val owner = wallOwnerId()
            // The author (the community posted as, else the user) names the post that comes back.
            val me = AuthManager.getCurrentUser()
            val author = target?.takeIf { it.id < 0 }?.let { Owner(it.id, it.title, it.photo) } ?: Owner(me.id, me.name, me.photo)
            val owners = SparseArray<Owner>(1).apply { append(author.id, author) }
            ExecuteWallPost(owners).apply {
                putParam("owner_id", owner)
                putParam("message", getText())
                if (getAttachments().isNotEmpty()) putParam("attachments", getAttachments())
                if ((target?.id ?: 0) < 0) putParam("from_group", 1)
                if (friendsOnly) putParam("friends_only", 1)
                if (signed) putParam("signed", 1)
                date?.let { putParam("publish_date", it.time / 1000) }
            }.observe()
        }
        addDisposable(view.bindToLifecycle(request).subscribe({
            publishing = false
            // A new post comes in at the top of the feed.
            if (it is Post && edited == null) NewsfeedCache.getEventBus().dispatch(105, it)
            discardPost()
            date?.let { view.showMessage(java.text.DateFormat.getDateTimeInstance().format(it)) }
            view.finish()
        }, {
            publishing = false
            onError(it)
        }))
    }

    fun publishWithoutChanges() = publish(true)

    /** The attachments are uploaded: a post that waited for them goes out. */
    fun onUploadsFinished() {
        val confirmed = publishAfterUploads ?: return
        publishAfterUploads = null
        publish(confirmed)
    }

    /** An upload failed: a post that waited for it stays on the screen. */
    fun onUploadFailed() {
        publishAfterUploads = null
    }

    /** Drops the post being written, its draft included. */
    fun discardPost() {
        done = true
        draftPresenter?.clear()
    }

    /** Leaving a post with content asks first (a new one and an edit ask differently). */
    override fun onBackPressed(): Boolean {
        if (getText().isBlank() && getAttachments().isEmpty()) return false
        if (isEditing) view.hideProgress() else view.refreshView()
        return true
    }

    override fun onPause() {
        if (!isEditing && !done) saveDraft()
    }

    /** A picker's answer: the tracks ticked, the files picked as documents, a poll written (an edited one replaces its old self), else the gallery's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_AUDIO -> data.getParcelableArrayListExtra<MusicTrack>("result_attached")?.forEach { attachmentAdder.addAudio(it) }
            REQUEST_DOCUMENT -> DocumentListHelper.extractAttachments(data, requestCode).forEach { attachmentAdder.addPendingDocument(it) }
            REQUEST_POLL -> {
                getAttachments().filter { it is PollAttachment }.forEach { attachmentsView?.onAttachmentRemoved(it) }
                attachmentAdder.addPoll(data.getParcelableExtra("poll"))
            }
            else -> deliverIntent(data)
        }
    }

    fun onConfigurationChanged() {
        textPresenter?.moveCursorToEnd()
    }

    /** The photos and videos picked in the attach picker come in as pending uploads. */
    override fun deliverIntent(data: Intent) {
        val files = data.getBundleExtra("result_attachments")?.getParcelableArrayList<Uri>("result_files") ?: return
        attachmentAdder.addPendingPhotos(files.map { it.toString() })
    }

    override fun onItemSelected(listItem: ListItem) {}

    override fun clearAttachments() {
        getAttachments().toList().forEach { attachmentsView?.onAttachmentRemoved(it) }
    }

    override fun isAnonymous() = anonymous

    override fun getText(): String = textPresenter?.getText() ?: ""

    override fun getSignature(): String? = signature

    override fun getTarget(): Target? = target

    override fun getAttachments(): List<Attachment> = attachmentsView?.attachments ?: emptyList()

    override fun closeScreen() = view.finish()

    override fun hideKeyboard() = textPresenter?.hideKeyboard() ?: Unit

    override fun showKeyboard() = textPresenter?.showKeyboard() ?: Unit

    override fun setMode(mode: Int) {
        this.mode = mode
    }

    override fun getMode() = mode

    override fun setTarget(target: Target?) {
        this.target = target
    }

    override fun setLinkAttachment(linkAttachment: LinkAttachment) {
        attachmentAdder.addLink(linkAttachment)
    }

    override fun addDisposable(disposable: Disposable) = view.addDisposable(disposable)

    override fun onError(error: Throwable) {
        if (error is VKApiExecutionException) view.showApiError(error) else view.showMessageRes(R.string.common_network_error)
    }

    override fun setDate(date: Date?) {
        this.date = date
        optionsCallbacks?.setDate(date)
    }

    override fun getDate(): Date? = date

    override fun getScheduledDate(): Date? = date

    override fun isScheduled() = date != null

    override fun setAttachmentLimit(limit: Int) {
        attachmentLimit = limit
    }

    override fun getAttachmentLimit() = attachmentLimit

    override fun setText(text: String) {
        textPresenter?.setText(text)
    }

    override fun enableComments(enabled: Boolean) {
        commentsEnabled = enabled
    }

    override fun isCommentsEnabled() = commentsEnabled

    override fun setSignature(signature: String?) {
        this.signature = signature
    }

    override fun setAnonymous(anonymous: Boolean) {
        this.anonymous = anonymous
    }

    override fun isPublishing() = publishing

    override fun setSigned(signed: Boolean) {
        this.signed = signed
    }

    override fun isSigned() = signed

    override fun isFavorite() = favorite

    override fun setFavorite(favorite: Boolean) {
        this.favorite = favorite
    }

    override fun getGeo(): GeoAttachment? = getAttachments().firstOrNull { it is GeoAttachment } as GeoAttachment?

    override fun isEditing() = editPost != null

    override fun saveDraft() {
        draftPresenter?.save()
    }

    override fun openPhotoPicker() {
        val context = view.getContext() ?: return
        view.startActivityForResult(Intent(context, PhotoVideoAttachActivity::class.java).putExtra("selection_limit", -1), 101)
    }

    /**
     * The attach control offers each kind that has a picker in the app: photos (the device's gallery, whose photos
     * come back as the same result), music, a document (a file of the device), a poll. A place has no picker.
     */
    override fun showAttachPicker() {
        val context = view.getContext() ?: return
        val kinds = listOf<Pair<Int, () -> Unit>>(R.string.photo to { view.startActivityForResult(AttachActivity.galleryIntent(context), 101) },
                R.string.audio to ::openAudioPicker, R.string.doc to ::openDocumentPicker, R.string.attach_poll to ::openPollEditor)
        VkAlertDialog.Builder(context).setItems(kinds.map { context.getString(it.first) }.toTypedArray()) { _, which -> kinds[which].second() }.show()
    }

    override fun openVideoPicker() = openPhotoPicker()

    override fun openAudioPicker() {
        val context = view.getContext() ?: return
        view.startActivityForResult(Intent(context, AttachMusicActivity::class.java), REQUEST_AUDIO)
    }

    /** The documents' file picker (200 MB at most), as the documents list adds a file. */
    override fun openDocumentPicker() {
        val context = view.getContext() ?: return
        view.startActivityForResult(FilePickerFragment.Builder().setMaxSize(209715200L).createIntent(context), REQUEST_DOCUMENT)
    }

    /** A new poll of the wall the post goes to; the poll editor makes it on the server and hands it back. */
    override fun openPollEditor() {
        val context = view.getContext() ?: return
        view.startActivityForResult(PollEditorFragment.PollEditorBuilder.create(wallOwnerId(), "wall").createIntent(context), REQUEST_POLL)
    }

    override fun openLocationPicker() {}

    override fun showGeo() = openLocationPicker()

    override fun openSettings() {
        optionsCallbacks?.openOptions()
    }

    override fun openMentions() {
        mentionPresenter?.startMention()
    }

    fun getAttachmentsCount() = attachmentsView?.attachmentCount ?: 0

    fun getMaxAttachmentsCount() = attachmentsView?.maxAttachments ?: 0

    fun canAddAttachments() = getAttachmentsCount() < getMaxAttachmentsCount()

    fun showAttachmentsLimitReached() = view.showToast(getMaxAttachmentsCount())

    fun isAttachmentAddingForbidden() = attachmentsView?.isAttachmentsLocked ?: true

    override fun setFriendsOnly(friendsOnly: Boolean) {
        this.friendsOnly = friendsOnly
    }

    override fun isFriendsOnly() = friendsOnly

    override fun setPinned(pinned: Boolean) {
        this.pinned = pinned
    }

    override fun isPinned() = pinned

    override fun setCommentsEnabled(enabled: Boolean) = enableComments(enabled)

    /** Scheduled is read from the date; a draft's flag comes with its date. */
    override fun setScheduled(scheduled: Boolean) {}

    override fun getLocation(): GeoAttachment? = geo

    private companion object {
        const val REQUEST_AUDIO = 102
        /** The code whose answer DocumentListHelper reads as the file picker's. */
        const val REQUEST_DOCUMENT = 103
        /** Also the code PostingAttachmentsPresenter edits the post's poll with. */
        const val REQUEST_POLL = 10009
    }
}
