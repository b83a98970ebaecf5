/*
 * Hosts the full-screen camera screen. It inflates a base layout at construction, lazily inflates
 * the controls and the camera content, forwards taps, tab scrolls, shutter gestures, volume keys
 * and vertical drags to the presenter, and carries out the view operations the presenter calls
 * back. The camera preview is created only after startCamera passes the permission check and a
 * delay from the camera params elapses. The preview is then inserted beneath every overlay and
 * wired to the presenter's callbacks. Controls are handed to the shared positions object once they
 * have a width, so it can lay them out. clearViews tears everything down, including layout
 * listeners that never fired.
 */
package com.vk.cameraui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vk.camera.focus.CameraPreview
import com.vk.cameraui.analytics.CameraAnalytics
import com.vk.cameraui.widgets.BackEditText
import com.vk.cameraui.widgets.MasksWrap
import com.vk.cameraui.widgets.ShutterButton
import com.vk.cameraui.widgets.TabsRecycler
import com.vk.cameraui.widgets.friends.BroadcastFriendsContract
import com.vk.cameraui.widgets.friends.BroadcastFriendsPresenter
import com.vk.cameraui.widgets.friends.BroadcastFriendsView
import com.vk.core.util.InputUtils
import com.vk.core.util.Screen
import com.vk.core.util.Throttler
import com.vk.core.util.ToastUtils
import com.vk.dto.masks.Mask
import com.vk.dto.stories.model.StoryEntryExtended
import com.vk.dto.stories.model.StoryOwner
import com.vk.dto.stories.model.StoryUploadParams
import com.vk.extensions.setClickActionSafe
import com.vk.extensions.setVisible
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView
import com.vk.media.camera.callbacks.OnCameraResultListener
import com.vk.media.recorder.RecorderBase
import com.vk.mvp.BasePresenter
import com.vk.permission.PermissionHelper
import com.vk.permission.PermissionRequestController
import com.vk.sharing.action.ShareHelper
import com.vk.stories.CreateStoryActivity
import com.vk.stories.StoryCameraFragment
import com.vk.stories.StoryParentView
import com.vk.stories.editor.BaseStoryEditorView
import com.vk.stories.editor.PhotoStoryEditorView
import com.vk.stories.editor.VideoStoryEditorView
import com.vk.stories.util.KeyEventUtils
import com.vk.stories.view.StoryView
import com.renrero.next.R
import com.renrero.next.live.LiveViewCallbacks
import com.renrero.next.live.views.broadcast.BroadcastContract
import com.renrero.next.live.views.broadcast.BroadcastView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class CameraUIView constructor(context: Context, private val isStoryMode: Boolean,
                               private val finishListener: StoryCameraFragment.FinishListener) : FrameLayout(context),
        CameraUI.CameraView, ShutterButton.ClickListener, TabsRecycler.Listener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Shared by the flash, switch, gallery and top-button handlers, and queried by onShutterClick,
     * isCaptureAllowed and showCameraUI. A tryThrottle call from any of them acts on this same
     * instance. A handler goes ahead only when tryThrottle returns false.
     */
    private val clickLock by lazy { Throttler(500) }
    /**
     * Used together with clickLock in the same handlers. Because && short-circuits, this lock's
     * tryThrottle runs only when clickLock's returned false.
     */
    private val shutterLock by lazy { Throttler(300) }

    /**
     * Receives control references inside the whenLaidOut blocks and repositions them through its
     * update methods. It also owns the mode states list and the position listener set in
     * setStates.
     */
    override var positions = CameraPositions()
    override var presenter: CameraUI.Presenter? = null
    /**
     * Built in init and handed to the camera preview as its external touch listener in
     * createCameraView. It therefore sees touches made on the preview.
     */
    val touch: View.OnTouchListener
    /**
     * Global-layout listeners registered by whenLaidOut that have not fired yet. A listener
     * removes itself when it fires. clearViews unregisters whatever is left so a block cannot run
     * after teardown.
     */
    val layoutObservers: MutableSet<ViewTreeObserver.OnGlobalLayoutListener> = LinkedHashSet()
    /**
     * Rebuilt in setStates from presenter.createShutterItems. It is passed both to the shutter
     * button and to the presenter's position mapping.
     */
    private val shutterItems = LinkedList<ShutterButton.ShutterItem>()
    private val interpolator = AccelerateDecelerateInterpolator()
    /**
     * Filled by the presenter inside createShutterItems after setStates clears it.
     * mapShutterPosition relies on it to translate a tab position into a shutter item position.
     */
    private val stateMap = HashMap<CameraUIView.ShutterStates, ShutterButton.ShutterItem>()
    override val selectedMask: Mask?
        get() = masksWrap?.selectedMask
    /**
     * Converts drag distance into a zoom change: zoom delta = pixels dragged / this value. At a
     * density of 2 this is 300 px, so a 60 px upward move adds 0.2 to the zoom level.
     */
    private val swipeThreshold = Screen.dp(150).toFloat()
    /**
     * Dead zone for zooming: the finger must move more than this distance (64 px at density 2)
     * from the down point before zoom starts changing.
     */
    private val hintOffset = Screen.dp(32).toFloat()
    private var tabsRecycler: TabsRecycler? = null
    private var shutterButton: ShutterButton? = null
    private var photosButton: View? = null
    private var photosThumb: VKImageView? = null
    private var photosRoll: View? = null
    private var flashButton: ImageView? = null
    private var masksButton: View? = null
    private var switchButton: ImageView? = null
    private var switchButtonLive: ImageView? = null
    private var topRightButton: ImageView? = null
    private var topLeftButton: ImageView? = null
    private var storyReplyView: TextView? = null
    private var liveAuthorView: TextView? = null
    private var masksNewBadge: TextView? = null
    private var masksButtonImage: ImageView? = null
    private var masksWrap: MasksWrap? = null
    private var fadeUp: View? = null
    private var fadeBottom: View? = null
    private var rightHolder: View? = null
    private var leftHolder: View? = null
    private var shareTextView: TextView? = null
    private var modeHolder: View? = null
    override var broadcast: BroadcastContract.BroadcastScreen? = null
    override var broadcastFriends: BroadcastFriendsContract.View? = null
    private var liveNameView: BackEditText? = null
    private var loader: View? = null
    private var centerContainer: FrameLayout
    private var editorContainer: FrameLayout? = null
    private var liveContainer: FrameLayout? = null
    private var permissionContainer: FrameLayout? = null
    private var permissionHelper: PermissionRequestController? = null
    override var liveNameText = ""
        get() {
            return liveNameView?.text.toString()
        }
    val s: String? = null
    private var positionAnimator: ValueAnimator? = null
    private var storyParentView: StoryParentView? = null
    /**
     * Guards showCommonUI so the stub layout is inflated and its listeners are wired only once.
     */
    private var stubInflated = false
    override var camera1View: CameraPreview? = null
    /**
     * Gesture state for the touch listener. downY is the down point. dragStartY is the zoom
     * anchor, where 0 means zoom has not started. swiping marks a gesture that is already
     * consumed. All three are reset on ACTION_UP and ACTION_CANCEL.
     */
    private var downY: Float = 0f
    private var dragStartY: Float = 0f
    private var swiping: Boolean = false
    /**
     * Volume-key shutter timing. downTimeFlag stays true while the key is held, so repeated
     * ACTION_DOWN events from auto-repeat do not reset keyDownTime or restart the hold timer.
     */
    private var keyDownTime = 0L
    private var downTimeFlag = false
    /**
     * Pending delayed creation of the camera preview. It is disposed on finish, on clearViews, and
     * before a new delay is scheduled, so the delayed block does not run after teardown and a
     * second start discards an earlier pending one.
     */
    private var startDisposable: Disposable? = null
    /**
     * Pending 200 ms hold timer for the volume-key shutter. It is disposed on key up, so a short
     * press never reaches onShutterPressed.
     */
    private var keyDisposable: Disposable? = null


    init {
        // Turning off clipping lets children be drawn outside their parents' bounds, for example
        // while the positions object moves them.
        this.clipToPadding = false
        this.clipChildren = false

        // Lets this view take focus through requestFocus. Several handlers call requestFocus to
        // pull focus away from the live name field.
        isFocusableInTouchMode = true
        setBackgroundColor(Color.BLACK)

        LayoutInflater.from(context).inflate(R.layout.create_camera_view, this, true)
        // Part of the base layout, so it exists from construction onward. showCameraUI inflates
        // the camera content into it, and clearCamera and clearViews empty it.
        centerContainer = findViewById(R.id.center_container) as FrameLayout

        // A vertical drag zooms the camera when zoom is enabled, otherwise it swipes the masks in or out
        touch = View.OnTouchListener { v, event ->
            when (event.action) {
                // Also notifies the broadcast screen, when one exists, that the camera was
                // touched.
                MotionEvent.ACTION_DOWN -> {
                    positions.getBroadcastView()?.write?.onCameraTouched()
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only single-finger moves zoom or swipe. A second finger marks the gesture as
                    // swiping, so no mask swipe can trigger until the finger lifts.
                    if (event.pointerCount == 1) {
                        if (presenter?.isZoomEnabled() == true) {
                            // Zoom starts only after the finger moves more than hintOffset from
                            // downY. The first move past that point sets the anchor, so the jump
                            // across the dead zone itself adds no zoom.
                            if (Math.abs(downY - event.y) > hintOffset) {
                                if (dragStartY == 0f) {
                                    dragStartY = event.y
                                }
                                // Moving up gives a positive ratio, which zooms in. For example,
                                // with swipeThreshold 300 px, moving from y 800 to 740 gives -(740
                                // - 800) / 300 = 0.2.
                                val ratio = -(event.y - dragStartY) / swipeThreshold
                                camera1View?.let {
                                    // Assumes the preview always reports a zoom level. The delta
                                    // is added to the current value and is not clamped here.
                                    it.zoomLevel = it.zoomLevel!!.toFloat() + ratio
                                }
                                // Moving the anchor to the current point makes each move add only
                                // the distance since the previous move, not the total distance
                                // since the anchor was set.
                                dragStartY = event.y

                            }
                            // Move events are consumed whenever zoom is enabled, even inside the
                            // dead zone, so the mask swipe branch never runs in that mode.
                            return@OnTouchListener true
                        } else if (!swiping) {
                            // A move of more than an eighth of the view height, using integer
                            // division, triggers one swipe per gesture. With a height of 1920 px,
                            // a 241 px upward move shows the masks.
                            if (downY - event.y > height / 8) {
                                swiping = true
                                triggerSwipeUp()
                            } else if (event.y - downY > height / 8) {
                                swiping = true
                                triggerSwipeDown()
                            }
                        }
                    } else {
                        swiping = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    downY = 0f
                    dragStartY = 0f
                    swiping = false
                }
                MotionEvent.ACTION_CANCEL -> {
                    downY = 0f
                    dragStartY = 0f
                    swiping = false
                }
            }
            // Every touch event is consumed, whatever its action.
            return@OnTouchListener true
        }
    }

    /**
     * Sizes the preview to the real display size, including system bars, and always makes it
     * portrait-shaped: width is the shorter side and height the longer. For example, a 1920x1080
     * landscape display gives width 1080 and height 1920, and so does 1080x1920.
     */
    private fun updateCameraSize() {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.let {
            val size = Point()
            it.getRealSize(size)
            val isPortrait = size.y > size.x
            var height = size.x
            var width = size.y
            if (isPortrait) {
                val a = width
                width = height
                height = a
            }
            camera1View?.let {
                val params = it.layoutParams
                params?.width = width
                params?.height = height
                it.layoutParams = params
            }
        }
    }

    /**
     * Does nothing when there is no presenter or masks are not available.
     */
    private fun triggerSwipeUp() {
        presenter?.let {
            if (it.isMasksAvailable()) it.showMasks()
        }
    }

    private fun triggerSwipeDown() {
        presenter?.let {
            if (it.isMasksAvailable()) it.hideMasks()
        }
    }


    /**
     * Runs the block at once if the receiver already has a width. Otherwise it waits for the first
     * global layout in which the width is non-zero, unregisters the listener, removes it from
     * layoutObservers, and then runs the block once.
     */
    private fun <T : View> T.whenLaidOut(block: () -> Unit) {
        if (this.width == 0) {
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (this@whenLaidOut.width != 0) {
                        this@whenLaidOut.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        layoutObservers.remove(this)
                        block()
                    }
                }
            }
            layoutObservers.add(listener)
            this@CameraUIView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        } else {
            block()
        }
    }

    /**
     * Returns -1 when no presenter is attached.
     */
    private fun mapShutterPosition(position: Int): Int {
        return presenter?.mapShutterPosition(position, stateMap, shutterItems) ?: -1
    }

    /**
     * Builds the preview and connects it to the presenter. The preview's own finish callback
     * ignores its broadcast flag and always calls finish(false). camera1View is assigned before
     * presenter.onCameraReady runs, so the presenter can reach the preview from that callback.
     */
    private fun createCameraView() {
        val listener = object: StoryCameraFragment.FinishListener {
            override fun onFinish(broadcast: Boolean) {
                finish(false)
            }

        }
        val camera = CameraPreview(context, listener)

        // Index 0 places the preview beneath every overlay inflated before it.
        addView(camera, 0)
        camera.setOnDoubleClickListener(View.OnClickListener { presenter?.switchCamera() })
        // Recording is capped at 15 * 1000 = 15000 ms.
        camera.setMaxRecordingLengthMs(15 * 1000)
        camera.setRecordingType(RecorderBase.RecordingType.ORIGINAL)
        masksWrap?.setCamera1View(camera)
        presenter?.getCameraParams()?.let {
            // A camera switch requested before the preview existed is applied once here and then
            // cleared, so a later preview does not flip again.
            if (it.isSwitchCameraPending()) {
                camera.switchCamera()
                presenter?.getCameraParams()?.setSwitchCameraPending(false)
            }
        }
        camera.setExternalTouchListener(touch)
        // The presenter is cast to the listener interfaces the preview needs.
        camera.setOnCameraResultListener(presenter as OnCameraResultListener?)
        camera.setRecordingCallback(presenter?.getRecordingCallback())
        camera.setCameraAnalytics(presenter?.getCameraAnalytics())
        this.camera1View = camera
        presenter?.onCameraReady()
    }

    /**
     * On the first start, waits the presenter's open delay and then creates the preview on the
     * main thread. When a preview already exists, it restarts that preview and reports ready at
     * once. Throws when there is no presenter or no camera params.
     */
    private fun startCameraIfReady() {
        val oldCamera = camera1View
        if (oldCamera == null) {
            startDisposable?.dispose()
            val animInval = presenter?.getCameraParams()!!.getOpenDelay()
            startDisposable = Observable.timer(animInval.toLong(), TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        createCameraView()
                    }
        } else {
            oldCamera.restart()
            presenter?.onCameraReady()
        }
    }

    /**
     * Each editor is added with alpha 0. Nothing in this class raises the alpha, so showing the
     * editor is left to the caller.
     */
    override fun createPhotoEditor(uri: Uri, params: StoryUploadParams, type: Int): BaseStoryEditorView {
        val editor = PhotoStoryEditorView(context, presenter as BaseStoryEditorView.EditorCallbacks?, params, uri, type)
        editor.alpha = 0f
        editorContainer?.addView(editor)
        editor.setEditorTouch(true)
        return editor
    }

    override fun createPhotoEditorForCapture(params: StoryUploadParams, type: Int): BaseStoryEditorView {
        val editor = PhotoStoryEditorView(context, presenter as BaseStoryEditorView.EditorCallbacks?, params, type)
        editor.alpha = 0f
        editorContainer?.addView(editor)
        editor.setEditorTouch(true)
        return editor
    }

    override fun createVideoEditor(file: File, fromUri: Boolean, needChooseBounds: Boolean, params: StoryUploadParams,
                                   type: Int): BaseStoryEditorView {
        val editor = VideoStoryEditorView(context, presenter as BaseStoryEditorView.EditorCallbacks?, params, file,
                fromUri, needChooseBounds, type)
        editor.alpha = 0f
        editorContainer?.addView(editor)
        editor.setEditorTouch(true)
        return editor
    }

    /**
     * Sets the tabs, then posts setPosition so the position is applied on a later main-loop pass,
     * after the recycler has handled the new tabs. Requires a presenter because of the !!.
     */
    override fun refreshTabs() {
        tabsRecycler?.let {
            it.setButtonTouchDelegate(shutterButton)
            it.setTabs(presenter!!.getTabs(), presenter?.getCurrentTabPosition() ?: 0)
            it.post { it.setPosition(presenter?.getCurrentTabPosition() ?: 0) }
        }
    }

    override fun setShutterProgress(step: Float, timeMs: Long) {
        shutterButton?.setProgress(step, timeMs)
    }

    override fun setShutterProgressAnimated(step: Float, timeMs: Long, revers: Boolean) {
        shutterButton?.animateProgress(step, timeMs, revers)
    }

    override fun onShutterPressed(position: Int) {
        presenter?.onShutterPressed()
    }

    /**
     * Disables the shutter's own touch handling while the tabs are scrolling, and mirrors the
     * scroll on the shutter through mapped positions. onModeChanged enables it again when
     * scrolling settles. A focused live name field loses focus and its keyboard.
     */
    override fun onShutterPositionChanged(positionCurrent: Int, positionNext: Int, offset: Float) {
        shutterButton?.setCanceledTouch(true)
        presenter?.onModeScrolled(positionCurrent, positionNext, offset)

        positions.updateModeViews()

        shutterButton?.setScrollPosition(mapShutterPosition(positionCurrent),
                mapShutterPosition(positionNext), offset)

        liveNameView?.let {
            if (it.hasFocus()) {
                InputUtils.hideKeyboard(context)
                requestFocus()
            }
        }
    }

    /**
     * The permission helper sees the result first, for a return from the settings screen, and then
     * the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, obj: Intent?) {
        permissionHelper?.onSettingsResult(requestCode)
        presenter?.onActivityResult(requestCode, resultCode, obj)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        permissionHelper?.onPermissionsDenied(requestCode, perms)
    }

    override fun onShutterHold(time: Long) {
        presenter?.onShutterHold()
    }

    /**
     * Assumes the current editor is a photo editor. The cast throws if it is a video editor.
     */
    override fun setPhotoBitmap(bitmap: Bitmap) {
        positions.getEditorView()?.let {
            (it as PhotoStoryEditorView).setBitmap(bitmap)
        }
    }

    override fun setThumbUri(uri: Uri) {
        photosThumb?.load(uri, ImageSize.VERY_SMALL)
        photosRoll?.visibility = View.VISIBLE
    }

    /**
     * Builds the reply caption from the owner type: a titled name for a user, fixed strings for a
     * community or promo owner, and empty text for a null type or a null parent.
     */
    override fun setParentStory(parent: StoryEntryExtended?) {
        storyParentView?.bindExtended(parent)
        storyParentView?.clickable = false
        storyReplyView?.let {
            if (parent == null) {
                storyReplyView?.text = ""
            } else {
                val text = when (parent.owner.type) {
                    StoryOwner.OwnerType.User -> {
                        it.resources.getString(
                            R.string.stories_user_parent_story_title, StoryView.getOwnerName(parent.owner)
                        )
                    }
                    StoryOwner.OwnerType.Community -> {
                        it.resources.getString(R.string.stories_reply_to_community)
                    }
                    StoryOwner.OwnerType.Promo -> {
                        it.resources.getString(R.string.stories_promo_parent_story_title)
                    }
                    null -> ""
                }
                it.text = text
            }
        }
    }

    override fun setMasksTitle(title: String) {
        this.masksWrap?.setTitle(title)
    }

    /**
     * Replaces the mode list and the listener, then rebuilds the shutter items from an emptied
     * stateMap. The current position is the index of currentState. It falls back to 0 when
     * currentState is missing from the list, because indexOf returns -1. Requires a presenter.
     */
    override fun setStates(states: List<CameraUI.States>, currentState: CameraUI.States,
                           positionListener: CameraUI.PositionListener) {
        positions.getStates().clear()
        positions.getStates().addAll(states)
        positions.setPositionListener(positionListener)
        stateMap.clear()
        shutterItems.clear()
        shutterItems.addAll(presenter!!.createShutterItems(stateMap))
        positionListener.setCurrentPosition(states.indexOf(currentState))
        if (positionListener.getCurrentPosition() < 0) positionListener.setCurrentPosition(0)
    }

    override fun setMaskActive(active: Boolean) {
        positions.getBroadcastView()?.write?.setMaskButtonState(active)
        if (active) masksButtonImage?.setImageResource(R.drawable.ic_mask_on_48)
        else masksButtonImage?.setImageResource(R.drawable.ic_mask_off_48)
    }

    /**
     * Pushes the item list rebuilt in setStates to the shutter and moves it to the mapped current
     * mode. Does nothing before showCommonUI has found the shutter.
     */
    override fun updateShutterItems() {
        shutterButton?.let {
            it.setItems(shutterItems)
            it.setPosition(mapShutterPosition(positions.getPositionListener().getCurrentPosition()))
        }
    }

    override fun onShutterHoldEnd(position: Int) {
        presenter?.onShutterHoldEnd()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        permissionHelper?.onPermissionsGranted(requestCode, perms)
    }

    /**
     * Works only when the context is an Activity and the share text view exists. The share runs
     * after 300 ms when delayed, otherwise on the next main-loop pass, and is skipped when the
     * camera params carry no sharing info.
     */
    override fun showSharingInfo(delayed: Boolean) {
        val activity = context as? Activity ?: return
        shareTextView?.postDelayed({
            shareTextView?.let {
                it.let { v ->
                    val sharingInfo = presenter?.getCameraParams()?.getSharingInfo()
                    if (sharingInfo != null) {
                        ShareHelper.share(activity, v, sharingInfo)
                    }
                }
            }
        }, if (delayed) 300L else 0L)
    }

    /**
     * Clears any permission prompt. The first call inflates the control stub, looks up its views,
     * wires their listeners, and registers the laid-out views with positions once the tabs have a
     * width. Later calls only clear the prompt.
     */
    override fun showCommonUI() {
        permissionContainer?.removeAllViews()
        if (!stubInflated) {
            stubInflated = true
            LayoutInflater.from(context).inflate(R.layout.create_camera_stub_view, this, true)
            tabsRecycler = findViewById(R.id.tabs) as TabsRecycler?
            shutterButton = findViewById(R.id.shutter) as ShutterButton?
            photosButton = findViewById(R.id.photos_button)
            photosThumb = findViewById(R.id.photos_button_thumb) as VKImageView?
            photosRoll = findViewById(R.id.photos_button_roll)
            flashButton = findViewById(R.id.flash_button) as ImageView?
            masksButton = findViewById(R.id.masks_button)
            switchButton = findViewById(R.id.switch_button) as ImageView?
            switchButtonLive = findViewById(R.id.switch_button_live) as ImageView?
            rightHolder = findViewById(R.id.right_holder)
            leftHolder = findViewById(R.id.left_holder)
            topRightButton = findViewById(R.id.top_right_button) as ImageView?
            topLeftButton = findViewById(R.id.top_left_button) as ImageView?
            masksButtonImage = findViewById(R.id.masks_button_image) as ImageView?
            masksNewBadge = findViewById(R.id.masks_button_new_badge) as TextView?
            loader = findViewById(R.id.loader)
            shareTextView = findViewById(R.id.create_camera_sharing_text) as TextView?


            if (isStoryMode) {
                topRightButton?.setImageResource(R.drawable.ic_back_shadow_48)
                topLeftButton?.setImageResource(R.drawable.ic_settings_stories_48)
            } else {
                topRightButton?.setImageResource(R.drawable.ic_settings_stories_48)
                topLeftButton?.setImageResource(R.drawable.ic_close_shadow_48)
            }

            flashButton?.setOnClickListener {
                // The tap is ignored when either lock throttles it or the presenter reports the UI
                // as disabled. The same guard is repeated on the switch, gallery and top buttons.
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle()
                        && presenter?.isUiEnabled() == true) {
                    toggleFlash()
                }
            }
            topLeftButton?.setClickActionSafe {
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle()
                        && presenter?.isUiEnabled() ?: false) {
                    if (isStoryMode) presenter?.openSettings() else presenter?.close()
                }
            }
            topRightButton?.setClickActionSafe {
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle()
                        && presenter?.isUiEnabled() ?: false) {
                    if (isStoryMode) presenter?.close() else presenter?.openSettings()
                }
            }
            masksButton?.setClickActionSafe {
                // Unlike the other buttons, the masks button is not throttled. It requires only an
                // enabled UI and available masks.
                if (presenter?.isUiEnabled() == true && presenter?.isMasksAvailable() == true) presenter?.toggleMasks()
            }
            switchButton?.setOnClickListener {
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle() && presenter?.isUiEnabled() == true) {
                    presenter?.switchCamera()
                }
            }
            switchButtonLive?.setOnClickListener {
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle() && presenter?.isUiEnabled() == true) {
                    presenter?.switchCamera()
                }
            }
            photosButton?.setOnClickListener {
                if (!clickLock.tryThrottle() && !shutterLock.tryThrottle() && presenter?.isUiEnabled() == true) {
                    presenter?.openGallery()
                }
            }

            tabsRecycler?.let {
                it.setButtonTouchDelegate(shutterButton)
                // Requires a presenter and a current tab position here, unlike refreshTabs, which
                // falls back to 0.
                it.setTabs(presenter!!.getTabs(), presenter?.getCurrentTabPosition()!!)
                it.setListener(this)
            }
            shutterButton?.let {
                it.setClickListener(this)
                it.setItems(shutterItems)
                it.setPosition(mapShutterPosition(positions.getPositionListener().getCurrentPosition()))
            }
            shareTextView?.setClickActionSafe { presenter?.onShareClick() }

            // Requires the stub to contain the tabs view. Positions get the controls only after it
            // has a width, and then lay out the side, top, mode and bottom groups.
            tabsRecycler!!.whenLaidOut {
                positions.setTabs(tabsRecycler)
                positions.setPhotosButton(photosButton)
                positions.setFlashButton(flashButton)
                positions.setSwitchButton(switchButton)
                positions.setMasksButton(masksButton)
                positions.setSwitchButtonLive(switchButtonLive)
                positions.setRightHolder(rightHolder)
                positions.setLeftHolder(leftHolder)
                positions.setTopRightButton(topRightButton)
                positions.setTopLeftButton(topLeftButton)
                positions.setModeHolder(modeHolder)
                positions.setShutterButton(shutterButton)
                positions.setLoader(loader)
                positions.setShareButton(shareTextView)

                positions.updateSideViews()
                positions.updateTopViews()
                positions.updateModeViews()
                positions.updateBottomViews()
            }
        }
    }

    /**
     * Only the shutter lock's tryThrottle is called here. clickLock is queried through isPending
     * instead.
     */
    override fun onShutterClick(position: Int) {
        if (!shutterLock.tryThrottle() && !clickLock.isPending) {
            presenter?.onShutterClick()
        }
    }

    /**
     * Inflates the camera content into the center container and looks up its views. It wires the
     * live name field and the masks panel, and registers the overlays with positions after layout.
     * Both locks get a tryThrottle call whose result is ignored.
     */
    override fun showCameraUI() {
        inflate(context, R.layout.create_camera_camera_view, centerContainer)
        permissionContainer?.removeAllViews()
        clickLock.tryThrottle()
        shutterLock.tryThrottle()

        editorContainer = findViewById(R.id.editor_container) as FrameLayout?
        liveContainer = findViewById(R.id.live_container) as FrameLayout?
        masksWrap = findViewById(R.id.masks_wrap) as MasksWrap?
        storyParentView = findViewById(R.id.story_parent_view) as StoryParentView?

        fadeBottom = findViewById(R.id.fade_bottom)
        fadeUp = findViewById(R.id.fade_up)

        storyReplyView = findViewById(R.id.story_reply) as TextView?
        liveAuthorView = findViewById(R.id.live_author) as TextView?
        liveNameView = findViewById(R.id.live_name) as BackEditText?

        masksWrap?.setCameraAnalytics(presenter?.getCameraAnalytics())

        // The cast is not nullable, so the inflated layout must contain the friends view. Each
        // call pairs it with a new presenter.
        val friendsView = findViewById(R.id.broadcast_friends_view) as BroadcastFriendsView
        friendsView.setPresenter(BroadcastFriendsPresenter(friendsView))
        broadcastFriends = friendsView

        // When the keyboard is dismissed, focus returns to this view so the name field stops being
        // edited.
        liveNameView?.setOnKeyboardHidden(object : BackEditText.OnKeyboardHiddenListener {
            override fun onKeyboardHidden() {
                requestFocus()
            }
        })
        liveNameView?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is handled here. Any other action returns false and is left
                // to the field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputUtils.hideKeyboard(context)
                    requestFocus()
                    return true
                }
                return false
            }
        })
        liveAuthorView?.setClickActionSafe { if (presenter?.isUiEnabled() == true) presenter?.onLiveAuthorClick() }

        masksWrap?.let {
            it.setCamera1View(camera1View)
            it.setMasksProvider(presenter as LiveViewCallbacks?)
            it.setup()
        }

        // Runs once the name field has a width. It registers the overlays with positions,
        // refreshes all layout groups, takes focus and re-sizes the preview.
        liveNameView!!.whenLaidOut {
            positions.setLiveAuthor(liveAuthorView)
            positions.setLiveName(liveNameView)
            positions.setFadeUp(fadeUp)
            positions.setFadeBottom(fadeBottom)
            positions.setBroadcastFriends(broadcastFriends as View)
            positions.setMasksView(masksWrap?.masksView)
            positions.setStoryReply(storyReplyView)
            positions.setShareButton(shareTextView)

            positions.updateTopViews()
            positions.updateSideViews()
            positions.updateModeViews()
            positions.updateBottomViews()

            requestFocus()
            updateCameraSize()
        }
    }

    /**
     * Called when the tab scroll settles. It enables shutter touch again, reports the mode as
     * settled (next -1, offset 0), and snaps the shutter to the mapped position.
     */
    override fun onModeChanged(position: Int) {
        shutterButton?.setCanceledTouch(false)
        presenter?.onModeScrolled(position, -1, 0f)

        positions.updateModeViews()

        shutterButton?.onPositionSelected(mapShutterPosition(position))

        presenter?.let { immutablePresenter ->
            immutablePresenter.getCameraAnalytics()?.let {
                // A null state counts as STORY. Any state other than LIVE or LOOP is reported as
                // the story mode name.
                val mode = when (immutablePresenter.getState(position) ?: CameraUI.States.STORY) {
                    CameraUI.States.LIVE -> CameraAnalytics.getLiveModeName()
                    CameraUI.States.LOOP -> CameraAnalytics.getLoopModeName()
                    CameraUI.States.STORY -> CameraAnalytics.getStoryModeName()
                    else -> CameraAnalytics.getStoryModeName()
                }
                it.onModeSelected(mode)
            }
        }

        // When the new mode does not support masks, the selected mask is cleared and the panel is
        // hidden.
        if (presenter?.isMasksModeSupported() != true) {
            masksWrap?.resetMask()
            masksWrap?.selectedMask = null
            masksWrap?.hidePanel()
            presenter?.hideMasks()
        }

        // Choosing LIVE always turns the flash off after notifying the presenter.
        if (presenter?.getState(position) == CameraUI.States.LIVE) {
            presenter?.onLiveSelected()
            setFlashOff()
        }
        InputUtils.hideKeyboard(context)
        requestFocus()
    }

    /**
     * With the volume shutter enabled, both volume keys act as the shutter and their events are
     * consumed, so the volume does not change. When it is disabled, a key is swallowed only if the
     * position listener is active and KeyEventUtils says to intercept it.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        presenter?.let { immutablePresenter ->
            if (immutablePresenter.isVolumeShutterEnabled()) {
                if (event != null && (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> if (!downTimeFlag) {
                            keyDownTime = SystemClock.elapsedRealtime()
                            downTimeFlag = true

                            presenter?.let {
                                // When hold is enabled, keeping the key down for 200 ms starts a
                                // hold through onShutterPressed.
                                if (it.isHoldEnabled()) {
                                    keyDisposable?.dispose()
                                    keyDisposable = Observable
                                            .timer(200L, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                onShutterPressed(shutterButton?.posCur ?: -1)
                                            }
                                }
                            }
                        }
                        KeyEvent.ACTION_UP -> {
                            downTimeFlag = false
                            keyDisposable?.dispose()
                            // A release within 200 ms counts as a click. For example, a 150 ms
                            // press gives onShutterClick, and a 500 ms press gives
                            // onShutterPressed at 200 ms, then onShutterHoldEnd on release. The -1
                            // fallback applies when the shutter is absent.
                            if (SystemClock.elapsedRealtime() - keyDownTime < 200) {
                                onShutterClick(shutterButton?.posCur ?: -1)
                            } else {
                                onShutterHoldEnd(shutterButton?.posCur ?: -1)
                            }
                        }
                    }
                    return true
                }
            } else {
                presenter?.getPositionListener()
                        ?.let { keyService ->
                            if (keyService.isActive() && KeyEventUtils.shouldIntercept(event)) {
                                return true
                            }
                        }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * While the live name field has focus, any touch closes the keyboard and drops the field's
     * focus by turning its focusability off and back on. The touch is then swallowed, so it does
     * not reach any child.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (liveNameView?.hasFocus() == true) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(liveNameView?.windowToken, 0)
            liveNameView?.isFocusableInTouchMode = false
            liveNameView?.isFocusable = false
            liveNameView?.isFocusableInTouchMode = true
            liveNameView?.isFocusable = true
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Releases the masks panel, forgets the preview and empties both containers, including the
     * inflated camera content. It does not stop or release the preview itself; removeCamera does
     * that.
     */
    override fun clearCamera() {
        masksWrap?.release()
        masksWrap = null
        camera1View = null
        centerContainer.removeAllViews()
        editorContainer?.removeAllViews()
    }

    override fun showProcessingError() {
        ToastUtils.show(context.getString(R.string.camera_ui_processing_error))
    }

    /**
     * Disposes the pending start first, so a preview cannot be created after the screen has
     * finished.
     */
    override fun finish(result: Boolean) {
        startDisposable?.dispose()
        clearFullscreenFlag()
        finishListener.onFinish(result)
    }

    override fun clearLiveName() {
        liveNameView?.setText("", TextView.BufferType.EDITABLE)
    }

    /**
     * Stops and releases the preview, detaches every listener given in createCameraView, and
     * removes it from this view. camera1View keeps the reference; clearViews clears it afterward.
     */
    override fun removeCamera() {
        camera1View?.apply {
            stop()
            release()
            setOnDoubleClickListener(null)
            setExternalTouchListener(null)
            setOnCameraResultListener(null)
            setRecordingCallback(null)
            this@CameraUIView.removeView(this)
        }
    }

    /**
     * Creates the permission controller once, with its prompt placed in the permission container,
     * and runs startCameraIfReady when the check passes. Requires an Activity context and the
     * permission container in the base layout.
     */
    override fun startCamera() {
        if (permissionHelper == null) {
            permissionContainer = findViewById(R.id.camera_permission_container) as FrameLayout?
            permissionHelper = PermissionRequestController(context as Activity, null, permissionContainer!!,
                    R.string.permissions_stories_camera,
                    16061,
                    13,
                    PermissionHelper.cameraAudioStoragePermissions,
                    PermissionHelper.cameraAudioStorageLocationPermissions,
                    { startCameraIfReady() },
                    false,
                    com.vk.permission.R.color.muted_black,
                    com.vk.permission.R.color.white,
                    com.vk.permission.R.color.muted_black,
                    com.vk.permission.R.drawable.vkui_bg_button_white)
        }
        permissionHelper?.checkAndRun()
    }

    override fun isMasksPanelVisible(): Boolean {
        return masksWrap?.isPanelVisible() ?: false
    }

    override fun resetGalleryPreview() {
        photosThumb?.setImageResource(R.drawable.ic_gallery_32)
        photosRoll?.visibility = View.INVISIBLE
    }

    override fun showGalleryUnavailable() {
        AlertDialog.Builder(context)
                .setTitle(R.string.story_gallery_unavailable_title)
                .setMessage(R.string.story_gallery_unavailasble_msg)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show()
    }

    override fun onShutterDown() {
        shutterButton?.press()
    }

    override fun onShutterUp() {
        shutterButton?.release()
    }

    override fun onShutterCancel() {
        shutterButton?.cancelPress()
    }

    override fun onBackPressed() {
        presenter?.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Re-sizes the preview only when the size actually changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            updateCameraSize()
        }
    }

    /**
     * The new broadcast view fills the live container and is also stored as broadcast. If the live
     * container is not inflated yet, the view is returned without being attached.
     */
    override fun createBroadcastView(): BroadcastView {
        val v = BroadcastView(context)
        v.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        broadcast = v
        liveContainer?.addView(v)
        return v
    }

    override fun setFlashOff() {
        flashButton?.setImageResource(R.drawable.ic_flash_off_48)
        // 0 is the "off" flash mode
        camera1View?.setFlashMode(0)
    }

    /**
     * Skipped inside CreateStoryActivity, while setFullscreenFlag applies to any Activity. That
     * activity therefore keeps the fullscreen flag after finish.
     */
    override fun clearFullscreenFlag() {
        if (context is Activity && context !is CreateStoryActivity) {
            val w = (context as Activity).window
            w?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun setFullscreenFlag() {
        if (context is Activity) {
            val w = (context as Activity).window
            w?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun hideKeyboard() {
        InputUtils.hideKeyboard(context)
    }

    /**
     * The value is always kept in the field. It reaches the label only if the label is already
     * inflated, and showCameraUI does not reapply it.
     */
    override var liveAuthorText = ""
        set(value) {
            field = value
            liveAuthorView?.text = value
        }

    override fun setShareButtonText(text: String?) {
        shareTextView?.text = text
    }

    override fun setNewMasksBadgeCount(text: String) {
        masksNewBadge?.text = text
    }

    override fun setNewMasksBadgeVisible(visible: Boolean) {
        masksNewBadge?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setMasksAuthorClickEnabled(enabled: Boolean) {
        masksWrap?.setAuthorClickEnabled(enabled)
    }

    fun setSwipeSemiposition(semi: Boolean) {
        positions.getPositionListener().setSemiPosition(semi)
    }

    override fun setShareButtonVisible(visible: Boolean) {
        shareTextView?.setVisible(visible)
    }

    /**
     * Moves the shutter to the mapped current mode. The start is the shutter's current position,
     * unless a pending target exists that differs from the destination. Nothing happens when start
     * and destination match.
     */
    override fun setShutterPosition(animated: Boolean) {
        val next = mapShutterPosition(positions.getPositionListener().getCurrentPosition())
        var cur = shutterButton?.posCur ?: -1
        val nextPart = shutterButton?.posNext ?: -1
        if (nextPart != -1 && nextPart != next) cur = nextPart

        if (next != cur) {
            // Listeners are removed before cancel so the old end callback cannot select its stale
            // position. Cancelling otherwise delivers onAnimationEnd.
            positionAnimator?.run {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
            }
            // The scroll runs between the lower and higher positions, with the offset going 0 to 1
            // forward and 1 to 0 backward. For example, going from 2 to 0 gives part 0, maxPart 2,
            // and values from 1 to 0 over 380 ms.
            val part = Math.min(cur, next)
            val maxPart = Math.max(cur, next)
            val start = if (cur > next) 1.0f else 0.0f
            val end = if (cur > next) 0.0f else 1.0f

            if (animated) {
                val animator = ValueAnimator.ofFloat(start, end)
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        shutterButton?.setScrollPosition(
                                part,
                                maxPart,
                                animation.animatedValue as Float
                        )
                    }
                })
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        shutterButton?.onPositionSelected(next)
                    }
                })
                animator.duration = 380L
                animator.interpolator = interpolator
                animator.start()
                positionAnimator = animator
            } else {
                shutterButton?.onPositionSelected(next)
            }
        }
    }

    /**
     * Does nothing without a preview. Any flash mode other than 2 is switched to 2, so this
     * toggles between 0 and 2.
     */
    fun toggleFlash() {
        camera1View?.let {
            // 2 is the "on" flash mode
            if (it.getFlashMode() == 2) setFlashOff()
            else {
                flashButton?.setImageResource(R.drawable.ic_flash_on_48)
                camera1View?.setFlashMode(2)
            }
        }
    }

    fun pause() {
        presenter?.onPause()
    }

    /**
     * The display may have changed while paused, so the preview size is recalculated.
     */
    fun onResumed() {
        presenter?.onResume()

        updateCameraSize()
    }

    /**
     * Returns false when either lock throttles the call. Because of ||, shutterLock's tryThrottle
     * runs only when clickLock's returned false.
     */
    fun isCaptureAllowed(): Boolean {
        if (clickLock.tryThrottle() || shutterLock.tryThrottle()) return false
        return presenter?.isCaptureAllowed() ?: false
    }

    /**
     * Teardown order: the presenter is notified first and the pending start is disposed. Tabs and
     * masks are released, then the preview is stopped while camera1View still refers to it, and
     * only then are the references cleared. Layout listeners still waiting are unregistered last.
     */
    fun clearViews() {
        presenter?.onDestroy()
        startDisposable?.dispose()
        tabsRecycler?.release()
        masksWrap?.release()
        removeCamera()
        masksWrap = null
        camera1View = null
        centerContainer.removeAllViews()
        editorContainer?.removeAllViews()
        layoutObservers.forEach {
            viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        layoutObservers.clear()
    }

    fun onPresenterReady() {
        presenter?.onReady()
    }

    /**
     * Keys of stateMap, which the presenter fills when it creates the shutter items.
     */
    enum class ShutterStates {
        LIVE, STORY, LOOP, REVERSE,
        SEND_STORY, SEND_STORY_IM,
        SEND_LOOP, SEND_LOOP_IM, SEND_LOOP_PROCESSING, SEND_LOOP_STOP,
        SEND_REVERSE,
        START_LIVE
    }

    companion object
}
