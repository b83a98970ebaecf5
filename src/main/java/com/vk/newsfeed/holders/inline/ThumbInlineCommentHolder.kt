/*
 * Shows a single preview image for one comment of a news post and opens the matching viewer when
 * the preview is tapped. bind takes the comment at commentIndex and loads a preview for its first
 * attachment; onClick sends the same attachment to a photo viewer, a GIF or document viewer, an
 * inline video dialog or a player activity. The viewer field blocks a second photo or document
 * viewer until the PhotoViewerHelper clears it on dismiss. The videoDialog field is cleared in
 * onAnimationEnd2. The three inner callbacks read clickedView and the attached flag to compute the
 * rectangles for opening animations, and they share the location and visibleRect buffers as
 * scratch space.
 */
package com.vk.newsfeed.holders.inline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.util.ContextUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.isClickLocked
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.vk.media.player.video.VideoResizer
import com.vk.video.VideoActivity
import com.vk.video.dialog.InlineVideoDialog
import com.renrero.next.PhotoViewer
import com.renrero.next.R
import com.renrero.next.activities.VideoEmbedPlayerActivity
import com.renrero.next.activities.YouTubeVideoPlayerActivity
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.dialog.LiveVideoDialog
import com.renrero.next.dialog.VideoDialogHost
import com.renrero.next.dialog.VideoFullscreenDialog
import com.renrero.next.gifs.GifViewer
import com.renrero.next.live.LivePlayerActivity
import com.renrero.next.media.MediaPlayback
import com.renrero.next.media.VideoUtils

/**
 * Holder для комментариев из новости, показывающий только одно изображение/видео
 */
abstract class ThumbInlineCommentHolder(@LayoutRes layoutRes: Int, group: ViewGroup) : InlineCommentHolder(
		layoutRes, group), View.OnAttachStateChangeListener {

	/**
	 * The only view whose clicks this class handles itself; clicks on any other view fall through
	 * to super.onClick.
	 */
	protected val thumbView: VKImageView = itemView.findViewNoClick(R.id.picture)
	/**
	 * Set to true only when openDocument opens a PhotoViewer; onClick and resetDownloading set it
	 * back to false.
	 */
	protected var isDownloading = false
		private set

	// Просмотрщик медиаконтента
	private var viewer: PhotoViewer? = null
	/**
	 * Holds the dialog opened by openVideo until onAnimationEnd2 clears it.
	 */
	private var videoDialog: InlineVideoDialog? = null

	// Вьюха, по которой был произведён клик в последний раз
	protected var clickedView: View? = null

	/**
	 * Kept by the attach listener; while false, isAnimating and shouldAnimate return false, so no
	 * opening animation starts from a detached row.
	 */
	private var attached: Boolean = false
	/**
	 * Scratch buffers reused on each callback call; gifRect and gifOffset are returned directly,
	 * so every call hands back the same instance.
	 */
	private val visibleRect = Rect()
	private val location = intArrayOf(0, 0)
	private val gifRect = Rect()
	private val gifOffset = intArrayOf(0, 0)

	// Коллбек для фотовьювера
	private val photoCallback by lazy { PhotoViewerHelper() }
	// Коллбек для видеовьюера
	private val videoCallback by lazy { VideoDialogCallback() }
	// Коллбек для гифки
	private val animationCallback by lazy { GifViewerProvider() }

	init {
		thumbView.setPlaceholderImage(R.color.placeholder_background)
		thumbView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
		thumbView.setOnClickListener(this)
		// Registers the listener that keeps the attached flag current.
		itemView.addOnAttachStateChangeListener(this)
	}

	private fun overrideFadeTransition(context: Context) {
		if (context is Activity) {
			context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
		}
	}

	private fun putVideoExtras(intent: Intent, file: VideoFile) {
		intent.putExtra("file", file)
		intent.putExtra("ownerId", file.ownerId)
		intent.putExtra("videoId", file.videoId)
		// The holder's hashCode is passed as the file index. load_likes is true only when the file
		// has zero likes, and hide_ui is true only when sourceTag is "news".
		intent.putExtra("file_index", hashCode())
		intent.putExtra("referrer", sourceTag)
		intent.putExtra("load_likes", file.likes == 0)
		intent.putExtra("hide_ui", "news" == sourceTag)
		intent.putExtra("autoplay", false)
		intent.putExtra("context", item.trackData.code)
	}

	/**
	 * Вьюха для изображения
	 * @param index - индекс элемента в просмотрщике, для которого нужна вьюха для анимации
	 */
	protected open fun getViewAt(index: Int): View? {
		return thumbView
	}

	override fun bind(item: Post) {
		super.bind(item)
		// getOrNull yields null for an out-of-range commentIndex. When the comment or its
		// attachments are missing, bind returns without touching thumbView.
		val comment = item.activity?.comments?.getOrNull(commentIndex)
		val attach = comment?.attachments?.first() ?: return
		bindPreview(thumbView, attach)
	}

	protected fun bindPreview(view: VKImageView, attachment: Attachment) {
		when (attachment) {
			is PhotoAttachment -> {
				val photo = attachment.photo
				// Requests an image sized to the view's layout width, or 130 dp converted to
				// pixels when the view has no layout params.
				view.load(photo.getImageByWidth((view.layoutParams?.width ?: resources.dpToPx(130f))).url)
			}

			is VideoAttachment -> {
				view.load(attachment.getTitle2())
			}

			is DocumentAttachment -> {
				if (attachment.hasPreview()) {
					view.load(attachment.thumbUrl)
				} else {
					// Clears the view so a recycled holder does not keep an older preview.
					view.clear()
				}
			}

			else -> view.clear()
		}
	}

	protected fun openDocument(attachment: DocumentAttachment) {
		// Only one viewer at a time; a second tap is ignored until onDismiss sets viewer back to
		// null.
		if (viewer != null) return
		val url = attachment.url ?: return
		if (url.isEmpty()) return
		// GIFs go to GifViewer with animationCallback and do not set viewer, so they never block a
		// later open.
		if ("gif".equals(attachment.extension, true)) {
			GifViewer.createForAttachment(parent.context?.let { ContextUtils.findActivity(it) }, attachment, animationCallback, false)
			return
		}
		// Only URLs starting with "http" that also have a thumbnail open the viewer; anything else
		// does nothing.
		if (url.startsWith("http") && !TextUtils.isEmpty(attachment.thumbUrl)) {
			isDownloading = true
			viewer = PhotoViewer(parent.context?.let { ContextUtils.findActivity(it) }, url, attachment.title, photoCallback)
			viewer!!.show()
		}
	}

	protected fun openVideo(attachment: VideoAttachment) {
		val activity = parent?.context?.let { ContextUtils.findActivity(it) }
				?: return
		val file = attachment.getVideo()
		// External videos: a restricted one shows error 4; one with an embed URL opens the YouTube
		// player or the embed player, chosen by a case-insensitive platform match; otherwise the
		// URL is handed to the system, and any exception, such as no app handling it, is ignored.
		if (file.isExternal()) {
			if (file.isRestricted) {
				ToastUtils.showToast(VideoUtils.getErrorMessageRes(4))
			} else if (file.embedUrl != null) {
				val intent: Intent
				intent = if ("YouTube".equals(file.platform, true)) {
					Intent(activity, YouTubeVideoPlayerActivity::class.java)
				} else {
					Intent(activity, VideoEmbedPlayerActivity::class.java)
				}
				putVideoExtras(intent, file)
				activity.startActivity(intent)
				overrideFadeTransition(activity)
			} else {
				try {
					activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(file.url)))
				} catch (ignored: Exception) {
				}

			}
			return
		}
		// До Lollipop трансляции открываются в отдельной активности, а не в инлайн-диалоге
		if (file.isInline() && !((file.isLive() || file.isEnded() || file.isUpcoming()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			// Sets the video again when no player exists, before getPlayer is read below.
			if (attachment.getPlayer() == null) {
				attachment.setVideo(file)
			}
			val bufferedActivity = parent?.context?.let { ContextUtils.findActivity(it) }
					?: return
			if (bufferedActivity.isFinishing) return
			// Returns without opening anything while any playback is active.
			if (MediaPlayback.isActive()) {
				return
			}
			val videoFile = attachment.getVideo()
			val source = attachment.getPlayer()
			val mediaPlayback = MediaPlayback.getInstance(bufferedActivity)
			// The source is attached to playback before the dialog is created.
			mediaPlayback.attach(source)
			if (videoFile.isLive() || videoFile.isEnded() || videoFile.isUpcoming()) {
				videoDialog = LiveVideoDialog(bufferedActivity, sourceTag, null, attachment, videoCallback)
			} else {
				videoDialog = VideoFullscreenDialog(bufferedActivity, attachment, null, videoCallback, false)
			}
			videoDialog?.show()
		} else {
			// Non-inline path: an unavailable file shows error 7. Otherwise a live file opens
			// LivePlayerActivity, and every other file opens VideoActivity, including ended or
			// upcoming ones.
			if (file.isUnavailable()) {
				ToastUtils.showToast(VideoUtils.getErrorMessageRes(7))
				return
			}
			val intent: Intent
			intent = if (file.isLive()) {
				Intent(activity, LivePlayerActivity::class.java)
			} else {
				Intent(activity, VideoActivity::class.java)
			}
			putVideoExtras(intent, file)
			activity.startActivity(intent)
			overrideFadeTransition(activity)
		}
	}

	/**
	 * Сбрасывает флаг процесса открытия
	 */
	protected fun resetDownloading(recycling: Boolean) {
		// Only clears the flag; the recycling argument does not change what happens.
		isDownloading = false
	}

	protected fun showPhotoViewer(index: Int) {
		if (viewer != null) {
			return
		}
		// Collects every photo attachment of the comment, in order; index selects the first photo
		// shown, and onClick always passes 0.
		val photos = item.activity?.comments?.getOrNull(commentIndex)?.attachments
				?.filterIsInstance<PhotoAttachment>()
				?.map { it.photo }
				?: return

		viewer = PhotoViewer(parent.context?.let { ContextUtils.findActivity(it) }, photos, index, photoCallback).apply {
			setTotalCount(photos.size)
			show()
		}
	}

	override fun onClick(view: View) {
		// Cleared on every click, before the lock check.
		isDownloading = false
		if (view == thumbView) {
			if (isClickLocked()) {
				return
			}
			clickedView = thumbView
			// Other attachment types do nothing, and documents without a preview are ignored.
			val attachment = item.activity?.comments?.getOrNull(commentIndex)?.attachments?.first()
			when (attachment) {
				is PhotoAttachment -> showPhotoViewer(0)
				is VideoAttachment -> openVideo(attachment)
				is DocumentAttachment -> {
					if (attachment.hasPreview()) {
						openDocument(attachment)
					}
				}
			}
		} else {
			// Clearing clickedView stops the callbacks from animating from a stale thumbnail.
			clickedView = null
			super.onClick(view)
		}
	}

	override fun onViewAttachedToWindow(view: View) {
		attached = true
	}

	override fun onViewDetachedFromWindow(view: View) {
		attached = false
	}

	// Коллбек для фотовьювера
	inner class PhotoViewerHelper : PhotoViewer.PhotoViewerBase() {

		override fun calculateRects(index: Int, rect: Rect?, imageBounds: Rect?) {
			val target = getViewAt(index) ?: return
			val parentView = parent ?: return
			parentView.getLocalVisibleRect(visibleRect)
			// Height of the parent that is hidden; e.g. a parent of 1000 with 800 visible gives
			// 200, so bottom clipping is measured against 800.
			val cutOff = parentView.height - visibleRect.height()
			target.getLocationInWindow(location)
			// rect receives the target's bounds in window coordinates.
			rect?.set(location[0], location[1], location[0] + target.width, location[1] + target.height)
			val offset = me.brasavel.appkit.c.ViewHelper.getViewOffset(target, parentView)
			// imageBounds get the pixels of the target clipped by the parent. For example, offset.y =
			// -50 gives top = 50, and offset.y = 900 with height 200, parent 1000 and cutOff 0 gives
			// bottom = 100.
			if (offset.y < 0 && imageBounds != null) {
				imageBounds.top = -offset.y
			}
			if (offset.y + target.height > parentView.height - cutOff && imageBounds != null) {
				imageBounds.bottom = offset.y + target.height - parentView.height + cutOff
			}
		}

		override fun onDismiss() {
			// Lets the next showPhotoViewer or openDocument call open a new viewer.
			viewer = null
		}
	}

	// Коллбек для видео вьюера
	inner class VideoDialogCallback : VideoDialogHost {

		override fun resetPosition() {

		}

		override fun getCoverRect(): Rect {
			// With no clicked view the dialog gets an empty rect.
			val view = clickedView ?: return Rect()
			view.getLocationOnScreen(location)
			return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
		}

		override fun getFitType(): VideoResizer.VideoFitType {
			return VideoResizer.VideoFitType.CROP
		}

		override fun onAnimationEnd2() {
			// Releases whatever session is current once the dialog's animation ends, then drops
			// the dialog reference.
			val mediaPlayback = MediaPlayback.getInstance(parent.context)
			val oldSource = mediaPlayback.getCurrentSession()
			if (oldSource != null) {
				mediaPlayback.release(oldSource, null)
			}
			videoDialog = null
		}

		override fun onAnimationStart() {

		}

		override fun isAnimating(): Boolean {
			// Проверка на то были ли показаны координаты вьюхи, по которой кликнули
			if (!attached) {
				return false
			}
			clickedView?.getLocationOnScreen(location)
			// A position of (0, 0) is treated as not laid out, so no animation is run.
			return location[0] != 0 || location[1] != 0
		}

		override fun onShowRequested() {

		}

		override fun getDisplayRect(): Rect {
			val rect = Rect()
			val view = clickedView ?: return rect
			// The global visible rect, or an empty rect when nothing was clicked.
			view.getGlobalVisibleRect(rect)
			return rect
		}

		override fun setControlsLocked(locked: Boolean) {

		}
	}

	// Коллбек для гифки
	inner class GifViewerProvider : GifViewer.ViewerHost {

		override fun onShow() {

		}

		override fun getStartRect(): Rect {
			// With no clicked view, gifRect is returned holding whatever it held before.
			val target = clickedView ?: return gifRect
			target.getLocationInWindow(location)
			gifRect.set(location[0], location[1], location[0] + target.width, location[1] + target.height)
			return gifRect
		}

		override fun getPreviewBitmap(): Bitmap? {
			var preview: Bitmap? = null
			if (clickedView != null) {
				// The drawing cache is copied into a new bitmap; the cache is switched off again
				// only when that copy succeeded.
				clickedView!!.isDrawingCacheEnabled = true
				preview = clickedView!!.getDrawingCache(true)?.let { it.copy(it.config, false) }
				if (preview != null)
					clickedView!!.isDrawingCacheEnabled = false
			}
			return preview
		}

		override fun onHide() {

		}

		override fun shouldAnimate(): Boolean {
			// Проверка на то были ли показаны координаты вьюхи, по которой кликнули
			if (!attached) {
				return false
			}
			clickedView?.getLocationOnScreen(location)
			return location[0] != 0 || location[1] != 0
		}

		override fun onPositionChanged(position: Int) {

		}

		override fun getStartSize(): IntArray {
			val listView = parent
			val origin = clickedView ?: return gifOffset
			listView.getLocalVisibleRect(visibleRect)
			val cutOff = listView.height - visibleRect.height()
			// Screen location is written first, but both entries are then overwritten: [0] is the
			// top clip and [1] the bottom clip. For example, so.y = -30 gives [0] = 30, and so.y =
			// 700, height 200, list 1000 and cutOff 200 give [1] = 100.
			listView.getLocationOnScreen(gifOffset)
			val so = me.brasavel.appkit.c.ViewHelper.getViewOffset(origin, listView)
			gifOffset[0] = if (so.y < 0) -so.y else 0
			gifOffset[1] = if (so.y + origin.height > listView.height - cutOff) so.y + origin.height - listView.height + cutOff else 0
			return gifOffset
		}
	}
}
