/*
 * Drives the voice and video call screen as either a full-screen view or a small thumbnail, chosen
 * once by isThumbMode at construction. The init block inflates the layout, wires each button to
 * VoipViewModel and builds the gesture, outline and pulsing-circle helpers. updateControls
 * re-derives every visibility, text, photo and rotation from VoipViewModel. It runs on attach, on
 * each call-state event from EventBus (subscribed on attach, disposed on detach), and after
 * thumbnail animations finish. The local preview thumbnail expands to cover the view while there
 * is no remote video. Tapping it switches cameras behind a flip animation that shows a blurred
 * captured frame.
 */
package com.vk.voip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vk.attachpicker.jni.Native
import com.vk.core.ui.Font
import com.vk.core.util.Screen
import com.vk.imageloader.ImageSize
import com.vk.imageloader.processors.BlurPostprocessor
import com.vk.imageloader.view.VKImageView
import com.vk.reactive.EventBus
import com.vk.voip.VoipViewModel.State
import com.renrero.next.R
import com.renrero.next.utils.L
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.webrtc.videoengine.RenderView
import org.webrtc.videoengine.VideoCapture
import java.util.ArrayList

/**
 * isThumbMode never changes after construction. It picks the render thumbnail size, hides the
 * bottom buttons and top panel, and decides whether updateControls shows the full widgets or the
 * minimized ones.
 */
class VoipCallView(
	context: Context,
	private val isThumbMode: Boolean,
) : FrameLayout(context) {

	/**
	 * updateControls invokes closeCallback once the call state reaches Idle, and the back button
	 * invokes pipCallback.
	 */
	var closeCallback: (() -> Unit)? = null
	var pipCallback: (() -> Unit)? = null
	/**
	 * Receives the active call id, and only when that id is non-empty.
	 */
	var showShieldCallback: ((String) -> Unit)? = null

	private val logTag = "VoipCallView"
	/**
	 * Share of screen width and height given to the local render thumbnail. On a 1080x1920 screen,
	 * full mode gives 270x480 and thumb mode gives 108x192.
	 */
	private val bigSizePercent = 25f
	private val thumbSizePercent = 10f
	private val thumbBorderAlpha = 0.48f
	private val thumbCornerScale = 0.3f
	/**
	 * Passed as the depth of the flip animation when cameras are switched.
	 */
	private val dimDistance = 100f
	/**
	 * The Int duration drives the flip, while animDurationLong drives animateView and rotateViews.
	 */
	private val animDurationMs = 250
	/**
	 * Translucent black in ARGB. It tints the blurred big photo and darkens frames captured for
	 * the camera switch.
	 */
	private val scrimColor = 0x8f000000.toInt()
	private val animDurationLong = 250L
	private val bottomFadeRatio = 0.6f
	private val fadeDurationMs = 250L
	/**
	 * Added to the status-bar inset to give the thumbnail's top margin in full mode.
	 */
	private val topMarginDp = 80
	/**
	 * Upward translationY applied to topLayout once the call is no longer incoming.
	 */
	private val minimizedOffsetDp = -38
	/**
	 * Toggle buttons get the black tint on the checked background and the white tint on the
	 * unchecked one.
	 */
	private val uncheckedColor = 0xFFFFFFFF.toInt()
	private val checkedColor = 0xFF000000.toInt()
	/**
	 * URL of the small peer photo last loaded, compared against so the photo is not reloaded on
	 * every update.
	 */
	var loadedPhotoUri: String? = ""
	/**
	 * URL of the cropped big photo last loaded. While it is non-empty, updateControls leaves
	 * peerPhotoView alone when the small photo URL changes.
	 */
	var loadedBigPhotoUri: String? = ""
	/**
	 * True while the flip animation runs, and updateControls returns early while it is set.
	 */
	private var flipping = false
	/**
	 * Accumulated rotation angles, never reduced modulo 360, so each change turns by the short
	 * delta instead of jumping back.
	 */
	private var remoteCamAngle = 0
	private var localCamAngle = 0
	/**
	 * thumbBitmap is the latest captured preview frame, and savedBitmap is the one from the swap
	 * before it.
	 */
	private var thumbBitmap: Bitmap? = null
	private var savedBitmap: Bitmap? = null
	/**
	 * Blocks further thumbnail taps until the flip completion runs.
	 */
	private var swapInProgress = false
	private var subscription: Disposable? = null
	/**
	 * False for the first updateControls pass, so the initial state is applied without animation.
	 * It is set to true at the end of that pass.
	 */
	private var animateChanges = false
	/**
	 * Makes the button intro animation play at most once per view instance.
	 */
	private var camIntroPlayed = false
	/**
	 * Records whether this view handed its surface to VideoCapture, so detach clears only a
	 * surface it set.
	 */
	private var surfaceAttached = false
	/**
	 * Remote-camera state seen by the previous setLocalCamOn call, and null before the first call.
	 * The expansion animates only when this was true.
	 */
	private var lastCameraState: Boolean? = null
	/**
	 * Pulses the two circles behind the peer photo. Each end schedules updateBgCirclesAnimation
	 * again after 600 ms, which repeats the pulse while the state still calls for it.
	 */
	val bgCirclesAnimator = AnimatorSet()
	private var controlsHidden = false
	private var topPanelHeight = 0
	private var windowInsetTop = 0
	/**
	 * True while the local preview covers the whole view. Gestures and the camera-switch button
	 * behave differently in this state.
	 */
	private var thumbEnlarged = false
	/**
	 * Stops setLocalCamOn from starting a new transform while a previous one is still animating.
	 */
	private var thumbAnimating = false

	lateinit private var answerFrame: FrameLayout
	lateinit private var acceptAudioButton: VoipTextButton
	lateinit private var declineCallButton: VoipTextButton
	lateinit private var acceptVideoCallButton: VoipTextButton
	lateinit private var acceptAudioCallButton: VoipTextButton
	lateinit private var declineVideoCallButton: VoipTextButton
	lateinit private var answerAudioFrame: FrameLayout
	lateinit private var answerVideoFrame: FrameLayout
	lateinit private var vkLogo: ImageView
	lateinit private var peerNameView: TextView
	lateinit private var subtitleView: TextView
	lateinit private var peerPhotoView: VKImageView
	lateinit private var bigBlurredPhotoView: VKImageView
	lateinit private var micButton: ImageView
	lateinit private var camButton: ImageView
	lateinit private var loudspeakerButton: ImageView
	lateinit private var bigRenderContainer: FrameLayout
	lateinit private var bigRenderView: RenderView
	lateinit private var thumbRenderContainer: FrameLayout
	lateinit private var thumbRenderView: RenderView
	lateinit private var switchCameraButton: ImageView
	lateinit private var shieldButton: ImageView
	lateinit private var thumbPreview: ImageView
	lateinit private var thumbPreviewFlip: ImageView
	lateinit private var cameraSurface: SurfaceView
	lateinit private var scrimsLayout: ViewGroup
	lateinit private var scrimTop: View
	lateinit private var peerNameMinimized: TextView
	lateinit private var subtitleMinimized: TextView
	lateinit private var progressMinimized: ImageView
	lateinit private var peerPhotoMinimized: VKImageView
	lateinit private var peerPhotoMinContainer: ViewGroup
	lateinit private var fullscreenMinimized: ImageView
	lateinit private var dropCallMinimized: ImageView
	lateinit private var declineOngoingButton: ImageView
	lateinit private var bottomButtons: View
	lateinit private var controlsFrame: FrameLayout
	lateinit private var backButton: View
	lateinit private var callbackActions: FrameLayout
	lateinit private var videoRequestActions: FrameLayout
	lateinit private var btnCallback: VoipTextButton
	lateinit private var btnCallbackVideo: VoipTextButton
	lateinit private var topLayout: ViewGroup
	lateinit private var peerPhotoFrame: FrameLayout
	lateinit private var bgCircleOne: View
	lateinit private var bgCircleTwo: View
	lateinit private var notificationView: TextView
	lateinit private var screenOverlay: View

	/**
	 * All lateinit fields are assigned here after the layout is inflated into this view. No other
	 * member may run before this block completes.
	 */
	init {
		VoipWrapper.initialize()
		setBackground(ColorDrawable(0xff71757a.toInt()))
		LayoutInflater.from(context).inflate(R.layout.voip_call, this, true)
		this.answerFrame = findViewById(R.id.fl_answer)
		this.acceptAudioButton = answerFrame.findViewById(R.id.btn_accept_audio)
		acceptAudioButton.setOnButtonClickCallback { VoipViewModel.acceptIncoming() }
		this.declineCallButton = answerFrame.findViewById(R.id.btn_decline_call)
		declineCallButton.setOnButtonClickCallback { VoipViewModel.declineOrHang() }
		this.acceptVideoCallButton = answerFrame.findViewById(R.id.btn_accept_video_call)
		acceptVideoCallButton.setOnButtonClickCallback { VoipViewModel.acceptCall(true) }
		this.acceptAudioCallButton = answerFrame.findViewById(R.id.btn_accept_audio_call)
		acceptAudioCallButton.setOnButtonClickCallback { VoipViewModel.acceptIncoming() }
		this.declineVideoCallButton = answerFrame.findViewById(R.id.btn_decline_video_call)
		declineVideoCallButton.setOnButtonClickCallback { VoipViewModel.declineOrHang() }
		this.answerAudioFrame = answerFrame.findViewById(R.id.fl_answer_audio)
		this.answerVideoFrame = answerFrame.findViewById(R.id.fl_answer_video)
		vkLogo = findViewById(R.id.iv_vk_logo)
		peerNameView = findViewById(R.id.tv_peer_name)
		peerNameView.setTypeface(Font.Bold.typeface())
		subtitleView = findViewById(R.id.tv_subtitle)
		peerPhotoView = findViewById(R.id.iv_peer_photo)
		bigBlurredPhotoView = findViewById(R.id.iv_peer_big_blurred_photo)
		// The blurred big photo uses a 10dp radius plus the scrim color overlay.
		bigBlurredPhotoView.setPostprocessor(BlurPostprocessor(Screen.dp(10), scrimColor))
		micButton = findViewById(R.id.btn_disable_mic)
		micButton.setOnClickListener { VoipViewModel.toggleMute() }
		camButton = findViewById(R.id.btn_cam)
		camButton.setOnClickListener { VoipViewModel.toggleCamera() }
		loudspeakerButton = findViewById(R.id.btn_loudspeaker)
		loudspeakerButton.setOnClickListener { VoipViewModel.toggleSpeakerphone() }
		bigRenderContainer = findViewById(R.id.fl_render_container_big)
		// The render views are created in code and inserted at index 0, so they draw beneath the
		// other children of their containers.
		bigRenderView = RenderView(context, true)
		bigRenderContainer.addView(bigRenderView, 0)
		thumbRenderContainer = findViewById(R.id.fl_render_container_thumb)
		thumbRenderView = RenderView(context, true)
		thumbRenderContainer.addView(thumbRenderView, 0)
		if (Build.VERSION.SDK_INT >= 21) {
			thumbRenderContainer.setClipToOutline(true)
		}
		switchCameraButton = findViewById(R.id.iv_switch_camera)
		shieldButton = findViewById(R.id.iv_shield)
		shieldButton.setOnClickListener(View.OnClickListener { showShield() })
		thumbPreview = findViewById(R.id.iv_thumb_preview)
		thumbPreviewFlip = findViewById(R.id.iv_thumb_preview_flip)
		val thumbTouchOverlay = findViewById<View>(R.id.thumb_touch_overlay)
		// onDown returns true so the detector keeps receiving the rest of the gesture. On the
		// small thumbnail, a single tap-up switches cameras at once. On the enlarged preview, a
		// double tap switches cameras and a confirmed single tap toggles the controls.
		val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
			override fun onDown(e: MotionEvent): Boolean {
				return true
			}

			override fun onSingleTapUp(e: MotionEvent): Boolean {
				if (!thumbEnlarged) {
					onThumbTap()
				}
				return true
			}

			override fun onDoubleTap(e: MotionEvent): Boolean {
				if (thumbEnlarged) {
					onThumbTap()
				}
				return true
			}

			override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
				if (thumbEnlarged) {
					setControlsAreHidden(!controlsHidden)
				}
				return true
			}
		})
		// Returning the detector's result marks the touch as consumed.
		thumbTouchOverlay.setOnTouchListener(View.OnTouchListener { _, event -> detector.onTouchEvent(event) })
		// While the peer is requesting video, taps on the big area do not hide the controls, so
		// the request actions stay reachable.
		getBigTouchOverlay().setOnClickListener {
			if (!VoipViewModel.isPeerRequestingVideo()) {
				setControlsAreHidden(!controlsHidden)
			}
		}
		cameraSurface = findViewById(R.id.voip_camera_surface)
		scrimsLayout = findViewById(R.id.ll_scrims)
		scrimTop = scrimsLayout.findViewById(R.id.scrim_top)
		// The thumbnail size is computed once from screen size. For example, 25% of 1080 is 270 px
		// wide.
		val sizePercent = if (isThumbMode) thumbSizePercent else bigSizePercent
		val thumbWidth = Math.round(Screen.width() * sizePercent / 100f)
		val thumbHeight = Math.round(Screen.height() * sizePercent / 100f)
		thumbRenderContainer.layoutParams.width = thumbWidth
		thumbRenderContainer.layoutParams.height = thumbHeight
		if (Build.VERSION.SDK_INT >= 21) {
			// The rounded outline uses the thumbWidth and thumbHeight captured at init, with an
			// 8dp corner radius. It is clipped only while clipToOutline is on.
			thumbRenderContainer.outlineProvider = object : ViewOutlineProvider() {
				override fun getOutline(view: View, outline: Outline) {
					if (Build.VERSION.SDK_INT >= 21) {
						if (!getIsThumbModeActive()) {
							L.logVerbose(logTag, "setting outline  $thumbWidth, $thumbHeight")
						}
						outline.setRoundRect(0, 0, thumbWidth, thumbHeight, me.brasavel.appkit.c.ViewHelper.dp(8f).toFloat())
					}
				}
			}
		}
		peerNameMinimized = findViewById(R.id.tv_peer_name_minimized)
		subtitleMinimized = findViewById(R.id.tv_subtitle_minimized)
		progressMinimized = findViewById(R.id.iv_progress_minimized)
		progressMinimized.setImageDrawable(ProgressDrawable(0xFFFFFFFF.toInt()))
		peerPhotoMinimized = findViewById(R.id.iv_peer_photo_minimized)
		peerPhotoMinContainer = findViewById(R.id.fl_peer_photo_min)
		fullscreenMinimized = findViewById(R.id.iv_fullscreen_minimized)
		dropCallMinimized = findViewById(R.id.iv_drop_call_minimized)
		fullscreenMinimized.setOnClickListener(OnClickListener { VoipViewModel.showCallUIOnScreen(getContext(), true) })
		dropCallMinimized.setOnClickListener { VoipViewModel.declineOrHang(0, false) }
		declineOngoingButton = findViewById(R.id.btn_decline_ongoing)
		declineOngoingButton.setOnClickListener { VoipViewModel.declineOrHang(0, false) }
		bottomButtons = findViewById(R.id.ll_bottom_buttons)
		controlsFrame = findViewById(R.id.fl_controls)
		backButton = findViewById(R.id.btn_back)
		backButton.setOnClickListener(OnClickListener { pipCallback?.invoke() })
		callbackActions = findViewById(R.id.fl_callback_actions)
		videoRequestActions = findViewById(R.id.fl_video_request_actions)
		// Declining a video request also brings the controls back, because they were forced
		// visible while it was pending.
		findViewById<VoipTextButton>(R.id.btn_decline_video_request).setOnButtonClickCallback {
			VoipViewModel.declinePeerVideoRequest()
			setControlsAreHidden(false)
		}
		findViewById<VoipTextButton>(R.id.btn_accept_video_request).setOnButtonClickCallback { VoipViewModel.acceptPeerVideoRequest() }
		findViewById<VoipTextButton>(R.id.btn_cancel).setOnButtonClickCallback { VoipViewModel.postDelayedAction(0) }
		btnCallback = findViewById(R.id.btn_callback)
		// Both callback buttons call back the current peer. The !! requires getCurrentPeer to be
		// non-null when the button is tapped.
		btnCallback.setOnButtonClickCallback { VoipViewModel.startCall(VoipViewModel.getCurrentPeer()!!, "from_busy_state", false) }
		btnCallbackVideo = findViewById(R.id.btn_callback_video)
		btnCallbackVideo.setOnButtonClickCallback { VoipViewModel.startCall(VoipViewModel.getCurrentPeer()!!, "from_busy_state", true) }
		topLayout = findViewById(R.id.ll_top)
		peerPhotoFrame = findViewById(R.id.fl_peer_photo)
		bgCircleOne = findViewById(R.id.peer_photo_bg_circle_one)
		bgCircleTwo = findViewById(R.id.peer_photo_bg_circle_two)
		notificationView = findViewById(R.id.tv_notification)
		screenOverlay = findViewById(R.id.screen_overlay)
		// Circle one scales to 1.3 and fades over 1100 ms, and circle two scales to 1.15 over 1400
		// ms. The set ends after the longer 1400 ms.
		val bgCirclesAnimator1 = ObjectAnimator.ofFloat(bgCircleOne, "scaleX", 1.3f)
		bgCirclesAnimator1.duration = 1100
		val bgCirclesAnimator2 = ObjectAnimator.ofFloat(bgCircleOne, "scaleY", 1.3f)
		bgCirclesAnimator2.duration = 1100
		val bgCirclesAnimator3 = ObjectAnimator.ofFloat(bgCircleOne, "alpha", 0f)
		bgCirclesAnimator3.duration = 1100

		val bgCirclesAnimator4 = ObjectAnimator.ofFloat(bgCircleTwo, "scaleX", 1.15f)
		bgCirclesAnimator4.duration = 1400
		val bgCirclesAnimator5 = ObjectAnimator.ofFloat(bgCircleTwo, "scaleY", 1.15f)
		bgCirclesAnimator5.duration = 1400
		val bgCirclesAnimator6 = ObjectAnimator.ofFloat(bgCircleTwo, "alpha", 0f)
		bgCirclesAnimator6.duration = 1400

		bgCirclesAnimator.playTogether(bgCirclesAnimator1, bgCirclesAnimator2, bgCirclesAnimator3,
				bgCirclesAnimator4, bgCirclesAnimator5, bgCirclesAnimator6)

		// On end, the 600 ms delayed check restarts the pulse only if the state is still ringing,
		// calling or connecting.
		bgCirclesAnimator.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				bgCircleOne.clearAnimation()
				bgCircleTwo.clearAnimation()

				postDelayed({ updateBgCirclesAnimation() }, 600)

				VoipLogger.log("VoipCallView", "BG circles animator: onEnd")
			}
		})

		// In thumb mode the top panel and bottom buttons are hidden and the thumbnail sits 4dp
		// from the corner. A tap anywhere opens the full call screen, but only when no camera is
		// active.
		if (isThumbMode) {
			bottomButtons.visibility = View.GONE
			findViewById<View>(R.id.fl_top_panel).visibility = View.GONE
			val lp = thumbRenderContainer.layoutParams as MarginLayoutParams
			lp.topMargin = Screen.dp(4)
			lp.rightMargin = Screen.dp(4)
			setViewVisibility(scrimTop, false, false, false)
			setOnClickListener(OnClickListener {
				if (VoipViewModel.isNoCamActive()) {
					VoipViewModel.showCallUIOnScreen(getContext(), true)
				}
			})
		} else {
			// In full mode, the peer photo offset is recomputed only when the top layout's height
			// actually changes, not on every layout pass.
			topLayout.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
				val old = topPanelHeight
				val new = bottom - top
				if (old != new) {
					topPanelHeight = new
					updatePeerPhotoOffset()
				}
			}
		}
	}

	fun getIsThumbModeActive(): Boolean {
		return isThumbMode
	}

	/**
	 * In full mode the thumbnail is pushed below the top inset plus 80dp, so a 24dp inset gives a
	 * 104dp margin. It returns false so the insets keep propagating. Thumb mode returns true
	 * without touching layout. In full mode, insets must be non-null.
	 */
	override fun fitSystemWindows(insets: Rect?): Boolean {
		if (!isThumbMode) {
			val lp = thumbRenderContainer.layoutParams as MarginLayoutParams
			lp.topMargin = Screen.dp(topMarginDp) + insets!!.top
			thumbRenderContainer.layoutParams = lp
			windowInsetTop = insets.top
			updatePeerPhotoOffset()
			return false
		}
		return true
	}

	// Signed rotation from [b] to [a], with ±270 turned into the shorter ∓90.
	private fun angleDelta(a: Int, b: Int): Int {
		// Kotlin's % keeps the sign, so each operand falls in -359..359 before subtracting. For
		// example, a=0 and b=270 gives -270, which becomes 90. A difference of 360, as with a=180
		// and b=-180, becomes 0 at the last step.
		var delta = a % 360 - b % 360
		if (delta == 3 * 90) {
			delta = -90
		}
		if (delta == -3 * 90) {
			delta = 90
		}
		delta %= 360
		return delta
	}

	/**
	 * Every view animates to the same absolute rotation over the given duration. No listener is
	 * attached.
	 */
	private fun rotateViews(targetAngle: Float, duration: Long, vararg views: View) {
		val animators = ArrayList<Animator>()
		for (v in views) {
			val axisAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "rotation", targetAngle)
			axisAnimator.duration = duration
			animators.add(axisAnimator)
		}
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(animators)
		animatorSet.start()
	}

	/**
	 * Sets all five properties to absolute targets, either with a 250 ms animator set or
	 * immediately. The completion block runs in both paths, synchronously when animate is false
	 * and through AnimationEndListener otherwise.
	 */
	private fun animateView(v: View, tx: Float, ty: Float, scaleX: Float, scaleY: Float, angle: Float,
	                        completionBlock: (() -> Unit)?, animate: Boolean) {
		if (animate) {
			val translateXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "translationX", tx)
			translateXAnimator.duration = animDurationLong
			val translateYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "translationY", ty)
			translateYAnimator.duration = animDurationLong
			val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "scaleX", scaleX)
			scaleXAnimator.duration = animDurationLong
			val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "scaleY", scaleY)
			scaleYAnimator.duration = animDurationLong
			val rotationAnimator: ObjectAnimator = ObjectAnimator.ofFloat(v, "rotation", angle)
			rotationAnimator.duration = animDurationLong
			val animatorSet = AnimatorSet()
			animatorSet.playTogether(translateXAnimator, translateYAnimator, scaleXAnimator, scaleYAnimator, rotationAnimator)
			animatorSet.addListener(AnimationEndListener(completionBlock))
			animatorSet.start()
		} else {
			v.translationX = tx
			v.translationY = ty
			v.scaleX = scaleX
			v.scaleY = scaleY
			v.rotation = angle
			completionBlock?.invoke()
		}
	}

	/**
	 * Maps to VISIBLE, then to INVISIBLE (which keeps layout space) when showInvisible is set, and
	 * to GONE otherwise. For example, visible=false with showInvisible=true gives INVISIBLE. With
	 * animate set, the change goes through ViewHelper.setVisibility; otherwise it is set directly.
	 */
	private fun setViewVisibility(view: View, visible: Boolean, animate: Boolean, showInvisible: Boolean) {
		if (animate) {
			var visibility = View.GONE
			if (visible) {
				visibility = View.VISIBLE
			} else if (showInvisible) {
				visibility = View.INVISIBLE
			}
			me.brasavel.appkit.c.ViewHelper.setVisibility(view, visibility)
		} else {
			var visibility = View.GONE
			if (visible) {
				visibility = View.VISIBLE
			} else if (showInvisible) {
				visibility = View.INVISIBLE
			}
			view.setVisibility(visibility)
		}
	}

	/**
	 * The mic button is passed !isMicOn, so a muted mic shows as checked.
	 */
	private fun setToggleState(toggleButton: ImageView, checked: Boolean) {
		toggleButton.setColorFilter(if (checked) checkedColor else uncheckedColor)
		toggleButton.background = resources.getDrawable(if (checked) R.drawable.voip_button_checked else R.drawable.voip_button_unchecked)
	}

	// Expands the local preview to the whole view while there is no remote video, and shrinks it back otherwise.
	private fun setLocalCamOn(animate: Boolean) {
		// Runs only after the thumbnail has been laid out (width greater than 0) and while no
		// transform is animating.
		if (thumbRenderContainer.width > 0 && !thumbAnimating) {
			if (VoipViewModel.isRemoteCamActive() || (thumbEnlarged && !animate)) {
				// Shrinks back to the identity transform when remote video is active and the
				// preview is enlarged or animate is requested. At the end it restores the 4dp
				// elevation and reruns updateControls.
				if (VoipViewModel.isRemoteCamActive() && (thumbEnlarged || animate)) {
					if (Build.VERSION.SDK_INT >= 21) {
						L.logVerbose("clipToOutline is set to TRUE")
						thumbRenderContainer.setClipToOutline(true)
					}
					thumbAnimating = true
					animateView(thumbRenderContainer, 0f, 0f, 1f, 1f, 0f, {
						if (Build.VERSION.SDK_INT >= 21) {
							L.logVerbose("clipToOutline is set to TRUE")
							thumbRenderContainer.elevation = Screen.dpFloat(4f)
							updateControls()
						}
						thumbAnimating = false
					}, true)
					thumbEnlarged = false
				}
			} else {
				// The expand branch runs when there is no remote video and the preview is not yet
				// enlarged, or when animate asks it to refit. With a (0,0) pivot, translating by
				// minus the window location puts the top-left at the window origin. Scaling by
				// view width over container width fills the width, so 1080 over 270 gives 4 on
				// both axes.
				thumbRenderContainer.pivotX = 0f
				thumbRenderContainer.pivotY = 0f
				if (Build.VERSION.SDK_INT >= 21) {
					L.logVerbose("clipToOutline is set to false")
					thumbRenderContainer.elevation = 0f
				}
				thumbEnlarged = true
				// The camera-switch button is hidden because taps on the enlarged preview switch
				// cameras instead.
				setViewVisibility(switchCameraButton, false, false, false)
				val loc = IntArray(2)
				thumbRenderContainer.getLocationInWindow(loc)
				thumbAnimating = true
				animateView(thumbRenderContainer, thumbRenderContainer.translationX - loc[0], thumbRenderContainer.translationY - loc[1], width.toFloat() / thumbRenderContainer.width, width.toFloat() / thumbRenderContainer.width, 0f, {
					thumbAnimating = false
					if (Build.VERSION.SDK_INT >= 21) {
						// Clipping is turned off at the end, so the enlarged preview is not
						// rounded.
						thumbRenderContainer.setClipToOutline(false)
					}
				}, (lastCameraState == true && !animate))
			}
		}
		// Recorded on every call, even when the layout guard skipped the work above.
		lastCameraState = VoipViewModel.isRemoteCamActive()
	}

	/**
	 * Calls updateControls only on a real change. updateControls itself calls this method, so an
	 * unconditional call would recurse.
	 */
	private fun setControlsAreHidden(hidden: Boolean) {
		if (controlsHidden != hidden) {
			controlsHidden = hidden
			updateControls()
		}
	}

	fun updatePeerPhotoOffset() {
		// Worked example at 3x density: panel 400, translation -100, inset 60, screen height 1920,
		// 260dp=780, 11dp=33 gives 400-100+60-960+390+33 = -177, so the frame is not moved. A
		// positive result moves the photo frame down. Otherwise it keeps its current translation.
		val offset = topPanelHeight + topLayout.translationY  + windowInsetTop - Screen.height() / 2 + Screen.dp(260) / 2 + Screen.dp(11)
		if (offset > 0) {
			animateView(peerPhotoFrame, 0f, offset, 1f, 1f, 0f, null, true)
		}
	}

	fun updateBgCirclesAnimation() {
		if (isThumbMode) {
			return
		}

		val state = VoipViewModel.getCurrentState()
		// Starts the pulse only in the ringing, calling and connecting states, and only when it is
		// not already running. In any other state a running pulse is ended. Its end listener then
		// schedules a recheck, which finds nothing to do.
		if (state == State.ReceivingCallFromPeer || state == State.CallingPeer || state == State.Connecting) {
			if (!bgCirclesAnimator.isRunning) {
				bgCirclesAnimator.start()
				VoipLogger.log("VoipCallView", "BG circles animator: start")
				return
			}
		}

		if (bgCirclesAnimator.isRunning) {
			VoipLogger.log("VoipCallView", "BG circles animator: end")
			bgCirclesAnimator.end()
		}
	}

	fun showShield() {
		val callId = VoipViewModel.getActiveCallId()
		if (callId.isNotEmpty()) showShieldCallback?.invoke(callId)
	}

	/**
	 * Rebuilds the whole screen from VoipViewModel. In the Idle state it only invokes
	 * closeCallback. During a flip it does nothing, and the flip's completion calls it again.
	 */
	fun updateControls() {
		if (VoipViewModel.getCurrentState() == State.Idle) {
			closeCallback?.invoke()
			return
		}

		if (flipping) {
			return
		}

		updateBgCirclesAnimation()

		setViewVisibility(answerFrame, !isThumbMode && VoipViewModel.getCurrentState() == State.ReceivingCallFromPeer, false, false)
		setViewVisibility(answerAudioFrame, !isThumbMode && !VoipViewModel.isVideoCall(), false, false)
		setViewVisibility(answerVideoFrame, !isThumbMode && VoipViewModel.isVideoCall(), false, false)
		val busyVisible = (VoipViewModel.isPeerBusy() && VoipViewModel.isCallInProgress()) && !isThumbMode
		val videoRequestVisible = (VoipViewModel.getCurrentState() == State.InCall && VoipViewModel.isPeerRequestingVideo()) && !isThumbMode
		// A pending video request forces the controls visible so the accept and decline actions
		// can be used.
		if (videoRequestVisible) {
			setControlsAreHidden(false)
		}
		setViewVisibility(screenOverlay, videoRequestVisible, true, false)
		setViewVisibility(videoRequestActions, videoRequestVisible, true, false)
		notificationView.text = VoipViewModel.getVideoRequestText()
		// The notification appears only for non-blank request text, and it animates under the same
		// condition.
		val noVideoRequest = VoipViewModel.getVideoRequestText().isBlank()
		setViewVisibility(notificationView, !noVideoRequest && !isThumbMode, !noVideoRequest && !isThumbMode, false)
		setViewVisibility(callbackActions, busyVisible, false, false)
		setViewVisibility(btnCallback, !VoipViewModel.isVideoCall(), false, false)
		setViewVisibility(btnCallbackVideo, VoipViewModel.isVideoCall(), false, false)
		// Bottom buttons are hidden while the call is incoming or the peer is busy, in thumb mode,
		// and while a video request is shown.
		setViewVisibility(bottomButtons, !(VoipViewModel.isIncomingCall() || VoipViewModel.isPeerBusy()) && !isThumbMode && !videoRequestVisible, false, false)
		setViewVisibility(shieldButton, VoipViewModel.isInCallActive() && !isThumbMode, animateChanges, false)
		peerNameView.text = VoipViewModel.getPeerFullName()
		peerNameMinimized.text = VoipViewModel.getPeerFirstName()
		setViewVisibility(peerNameMinimized, VoipViewModel.isNoCamActive() && isThumbMode, animateChanges, false)
		subtitleView.text = VoipViewModel.getStatusText()
		subtitleMinimized.text = VoipViewModel.getStatusText()
		setViewVisibility(subtitleMinimized, isThumbMode && VoipViewModel.isNoCamActive() && VoipViewModel.getCurrentState() == State.InCall, false, false)
		setViewVisibility(progressMinimized, isThumbMode && VoipViewModel.isNoCamActive() && VoipViewModel.getCurrentState() != State.InCall, false, false)
		// The small photo is reloaded only when its URL changed and no big cropped photo is
		// loaded, because the cropped photo otherwise occupies peerPhotoView.
		if (VoipViewModel.getPeerPhotoUrl() != loadedPhotoUri) {
			if (loadedBigPhotoUri.isNullOrEmpty()) {
				peerPhotoView.setPostprocessor(null)
				peerPhotoView.load(VoipViewModel.getPeerPhotoUrl())
				bigBlurredPhotoView.load(VoipViewModel.getPeerPhotoUrl())
				peerPhotoMinimized.load(VoipViewModel.getPeerPhotoUrl())
				loadedPhotoUri = VoipViewModel.getPeerPhotoUrl()
			}
		}
		val bigPhotoUrl = getBigPeerPhoto()
		val bigPhotoInfo = VoipViewModel.getBigPhotoInfo()
		// The 160dp photo is loaded first and the larger one after it, with the crop from
		// getBigPhotoInfo applied. When the info is gone, the stored URL is cleared so that later
		// info triggers a fresh load.
		if (!isThumbMode && bigPhotoUrl != loadedBigPhotoUri && bigPhotoInfo != null && VoipViewModel.getPeerPhotoUrl() != null) {
			peerPhotoView.setPostprocessor(null, CropPostprocessor(bigPhotoInfo.cropRect))
			peerPhotoView.load(Uri.parse(VoipViewModel.getPeerPhotoUrl()), ImageSize.SIZE_160DP, Uri.parse(bigPhotoUrl), ImageSize.BIG)
			loadedBigPhotoUri = bigPhotoUrl
		} else if (bigPhotoInfo == null) {
			loadedBigPhotoUri = ""
		}
		setViewVisibility(peerPhotoFrame, VoipViewModel.isNoCamActive() && !isThumbMode, animateChanges, false)
		setViewVisibility(peerPhotoMinContainer, VoipViewModel.isNoCamActive() && isThumbMode, animateChanges, false)
		// The icon shows the action a tap performs, so the no-camera icon appears while the local
		// camera is on.
		if (VoipViewModel.isLocalCamActive()) {
			camButton.setImageResource(R.drawable.ic_no_cam_48)
		} else {
			camButton.setImageResource(R.drawable.ic_cam_48)
		}
		setToggleState(loudspeakerButton, VoipViewModel.isLoudspeakerOn())
		setToggleState(micButton, !VoipViewModel.isMicOn())
		// This runs only after an answered incoming call. The mic, speaker and decline buttons
		// scale from 0 to 1 over 150 ms, the top layout slides up, and the logo becomes INVISIBLE.
		// It happens once.
		if (VoipViewModel.getPreviousState() == State.ReceivingCallFromPeer && !VoipViewModel.isFinishedAfterReceiving()) {
			if (!camIntroPlayed) {
				val views = arrayOf<View>(micButton, loudspeakerButton, declineOngoingButton)
				val animators = ArrayList<Animator>()
				for (view in views) {
					val animX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
					animX.setDuration(150)
					val animY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
					animY.setDuration(150)
					animators.add(animX)
					animators.add(animY)
				}
				val animatorSet = AnimatorSet()
				animatorSet.playTogether(animators)
				animatorSet.start()
				animateView(topLayout, 0f, Screen.dp(minimizedOffsetDp).toFloat(), 1f, 1f, 0f, null, true)
				setViewVisibility(vkLogo, false, true, true)
				camIntroPlayed = true
			}
		} else {
			// Without the intro, the logo shows only for incoming calls, and the top layout offset
			// is set without animation.
			setViewVisibility(vkLogo, VoipViewModel.isIncomingCall(), false, true)
			topLayout.translationY = if (VoipViewModel.isIncomingCall()) 0f else Screen.dp(minimizedOffsetDp).toFloat()
		}
		setViewVisibility(camButton, !(VoipViewModel.isIncomingCall() || videoRequestVisible), animateChanges, false)
		setViewVisibility(backButton, !(VoipViewModel.isIncomingCall() || videoRequestVisible), animateChanges, false)
		setViewVisibility(bigRenderContainer, VoipViewModel.isRemoteCamActive(), false, false)
		// INVISIBLE keeps the container's laid-out width, which setLocalCamOn requires to be
		// positive.
		thumbRenderContainer.visibility = if (VoipViewModel.isLocalCamActive()) View.VISIBLE else View.INVISIBLE
		setViewVisibility(thumbPreview, !VoipViewModel.isLocalPreviewReady(), true, false)
		setViewVisibility(fullscreenMinimized, isThumbMode && !VoipViewModel.isNoCamActive(), animateChanges, false)
		setViewVisibility(dropCallMinimized, isThumbMode && !VoipViewModel.isNoCamActive(), animateChanges, false)
		// Controls stay visible whenever no camera is active, regardless of controlsHidden.
		setViewVisibility(controlsFrame, !controlsHidden || VoipViewModel.isNoCamActive(), true, false)
		val camSwitchVisible = !isThumbMode && !thumbEnlarged && !controlsHidden && VoipViewModel.hasMultipleCameras()
		setViewVisibility(switchCameraButton, camSwitchVisible, true, false)
		setViewVisibility(scrimsLayout, !controlsHidden, true, false)
		val animate = animateChanges
		// Full mode subtracts the device rotation from the remote rotation, so a remote 90 on a
		// device turned 90 gives 0. Thumb mode uses the remote rotation as it is.
		val targetAngle = if (isThumbMode) VoipViewModel.getRemoteRotation() else VoipViewModel.getRemoteRotation() - DeviceOrientation.getRotation()
		if (VoipViewModel.isSessionActive()) {
			val remoteCamDelta = angleDelta(targetAngle, remoteCamAngle)
			if (remoteCamDelta != 0) {
				VoipLogger.log(logTag, "animateRemoteCamPreviewIfNeeded: remoteCamAnimatedAngle = $remoteCamAngle, delta = $remoteCamDelta")
				// Sideways angles (not a multiple of 180) scale by display height over width, for
				// example 1920/1080 ≈ 1.78, so the turned video covers the screen.
				val scale = if (targetAngle % 180 != 0) Screen.displayHeight().toFloat() / Screen.displayWidth() else 1f
				// The target is the accumulated angle plus the short delta, so 270 turns on to 360
				// instead of spinning back to 0.
				animateView(bigRenderView, 0f, 0f, scale, scale, (remoteCamAngle + remoteCamDelta).toFloat(), null, animate)
				remoteCamAngle += remoteCamDelta
			}
		} else {
			// With no active session, the remote view is reset instantly to identity.
			animateView(bigRenderView, 0f, 0f, 1f, 1f, 0f, null, false)
		}
		if (!isThumbMode) {
			// While a camera is active, the buttons counter-rotate against the device rotation.
			// The top layout is shown only when the resulting angle is upright.
			val newAngle = if (VoipViewModel.isNoCamActive()) 0 else -DeviceOrientation.getRotation()
			val localCamDelta = angleDelta(newAngle, localCamAngle)
			if (localCamDelta != 0) {
				rotateViews((localCamAngle + localCamDelta).toFloat(), animDurationLong, declineOngoingButton, micButton, loudspeakerButton, camButton, backButton)
				setViewVisibility(topLayout, newAngle % 360 == 0, true, false)
				localCamAngle += localCamDelta
			}
		}
		// Applied after all visibility changes so that expansion follows the latest remote-camera
		// state. The following assignment makes later passes animate.
		setLocalCamOn(false)
		animateChanges = true
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		// Events are filtered by CallStateFilter and delivered on the main thread, because
		// updateControls touches views.
		subscription = EventBus.instance().events().filter(CallStateFilter)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(Consumer<Any> { updateControls() })

		// Without overlay permission, this view's own SurfaceView is handed to VideoCapture.
		// Detach clears it.
		if (!VoipViewModel.hasOverlayPermission()) {
			VideoCapture.SetSurfaceForCamera(getContext(), true, cameraSurface)
			surfaceAttached = true
		}

		VoipWrapper.attachRenderViews(bigRenderView, thumbRenderView)

		// An immediate pass, so the screen reflects the current state without waiting for the next
		// event.
		updateControls()
	}

	/**
	 * Reverses onAttachedToWindow: it stops updates, clears the camera surface only if this view
	 * set it, and detaches the render views.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()

		subscription?.dispose()
		if (surfaceAttached) {
			VideoCapture.SetSurfaceForCamera(getContext(), true, null)
			surfaceAttached = false
		}

		VoipWrapper.detachRenderViews(bigRenderView, thumbRenderView)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		L.logVerbose("VoipCallView","OnSizeChanged $w, $h")
		super.onSizeChanged(w, h, oldw, oldh)
		// Posted so that it runs once the new size has been applied. Passing true refits an
		// enlarged preview to the new dimensions.
		post { setLocalCamOn(true) }
	}

	// Grabs the current local preview frame, blurred and darkened, to cover the camera switch.
	private fun captureThumbFrame() {
		// thumbBitmap is overwritten even when the render view returns null.
		thumbBitmap = thumbRenderView.bitmap
		val bitmap = thumbBitmap
		if (bitmap != null) {
			// The frame is blurred in place with radius 50, then covered with the scrim color on
			// the same bitmap.
			Native.blurBitmap(bitmap, 50)
			val canvas = Canvas(bitmap)
			val paint = Paint()
			paint.color = scrimColor
			canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
		}
	}

	/**
	 * Ignored while a swap is in progress or when there is only one camera. On the enlarged
	 * preview, cameras switch without a flip: the previously saved frame goes into thumbPreview
	 * and the new capture becomes savedBitmap.
	 */
	private fun onThumbTap() {
		if (swapInProgress) {
			return
		}
		if (!VoipViewModel.hasMultipleCameras()) {
			return
		}
		if (thumbEnlarged) {
			captureThumbFrame()
			VoipViewModel.switchCamera()
			if (savedBitmap != null) {
				thumbPreview.setImageBitmap(savedBitmap)
			}
			savedBitmap = thumbBitmap
			return
		}
		swapInProgress = true
		captureThumbFrame()
		// Shows the blurred capture over the preview before switching, to cover the change of
		// camera.
		thumbPreview.setImageBitmap(thumbBitmap)
		VoipViewModel.switchCamera()
		// Clears the swap guard and reruns updateControls, whose passes were skipped while
		// flipping.
		val completedCallback = {
			swapInProgress = false
			updateControls()
		}
		if (!flipping) {
			flipping = true
			// The far side of the flip shows the frame saved from the previous swap.
			if (savedBitmap != null) {
				thumbPreviewFlip.setImageBitmap(savedBitmap)
			}
			// Flips the thumbnail; the two preview images trade places halfway through.
			val view: View = thumbRenderContainer
			val duration = animDurationMs
			val depth = dimDistance
			// Swapping the two ImageView references means the field thumbPreview names the other
			// view afterwards. The new front image is made visible and the old one GONE.
			val onMiddle = {
				val flip = thumbPreviewFlip
				thumbPreviewFlip = thumbPreview
				thumbPreview = flip
				thumbPreview.visibility = View.VISIBLE
				thumbPreviewFlip.visibility = View.GONE
				savedBitmap = thumbBitmap
			}
			val onEnd = {
				flipping = false
				completedCallback()
			}
			// The first half is built with angles 0 and 90 around the current center, using an
			// accelerating interpolator. FirstHalfListener receives the same center, depth and
			// duration along with onMiddle and onEnd.
			val centerX = view.width / 2f
			val centerY = view.height / 2f
			val rotation = Rotate3dAnimation(0f, 90f, centerX, centerY, depth, true)
			rotation.duration = duration.toLong()
			rotation.fillAfter = true
			rotation.interpolator = AccelerateInterpolator()
			rotation.setAnimationListener(FlipHelper.FirstHalfListener(view, onMiddle, centerX, centerY, depth, duration, onEnd))
			view.startAnimation(rotation)
		}
	}

	fun getBigPeerPhoto(): String {
		val bigPhotoInfo = VoipViewModel.getBigPhotoInfo()
		if (bigPhotoInfo != null) {
			// Requests an image width of 260dp divided by the crop width. For example, 780 px over
			// a crop width of 0.5 asks for 1560. Returns an empty string when there is no big
			// photo info, and updateControls compares that against loadedBigPhotoUri.
			val size = bigPhotoInfo.photo.getImageByWidth((me.brasavel.appkit.c.ViewHelper.dp(260f) / bigPhotoInfo.cropRect.width()).toInt())
			return size.url
		}
		return ""
	}

	/**
	 * Looked up again on each call rather than cached in a field.
	 */
	fun getBigTouchOverlay(): View {
		return findViewById(R.id.big_touch_overlay)
	}

	fun getThumbTouchOverlay(): View {
		return findViewById(R.id.thumb_touch_overlay)
	}
}
