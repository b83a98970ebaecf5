/*
 * Runs the story camera screen. It keeps the index of the current mode and answers the view's
 * shutter, scroll, masks and back events. Once a picture or video comes back from the preview, or
 * an image from a gallery pick, it opens an editor over the camera. While an editor is set, the
 * shutter and mode keys are off, the camera is stopped and the screen is fullscreen; onExit undoes
 * each step and restarts the camera. The editor calls the upload methods, which send the story by
 * one of three routes. Lifecycle: start gives the view its modes, onResume starts the camera,
 * onPause stops it and onDestroy releases the editor.
 */
package com.vk.cameraui

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.attachments.PendingStoryAttachment
import com.renrero.next.live.LiveViewCallbacks
import com.vk.camera.CameraObject
import com.vk.cameraui.analytics.CameraAnalytics
import com.vk.cameraui.widgets.ShutterButton
import com.vk.core.util.ContextUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.stories.model.StoryUploadParams
import com.vk.masks.MasksRepository
import com.vk.media.camera.callbacks.OnCameraResultListener
import com.vk.media.recorder.RecorderBase
import com.vk.stories.ShareStoryActivity
import com.vk.stories.StoriesController
import com.vk.stories.StorySettingsActivity
import com.vk.stories.editor.BaseStoryEditorView
import com.vk.stories.util.StoriesVideoEncoder
import java.io.File

/**
 * The story camera's presenter: its modes (a story from a picture or a held-down video, or a
 * loop), the editor a capture or a gallery pick opens, and where the finished story goes: back to
 * the screen that asked for it, straight to the author of the story answered, or to the share
 * screen.
 */
class StoriesCameraPresenter(private val view: CameraUI.CameraView, private val config: CameraUI.Config) :
        CameraUI.Presenter, OnCameraResultListener, BaseStoryEditorView.EditorCallbacks, LiveViewCallbacks {

    /**
     * One analytics object per presenter, handed to the view through getCameraAnalytics.
     */
    private val analytics = CameraAnalytics()
    private var openFrom: String? = null
    /**
     * Guards onCameraReady so the controls are set up once per presenter, not on each camera
     * restart.
     */
    private var uiShown = false
    /**
     * The open editor, or null while the camera shows. Many checks below turn capture and keys off
     * while it is set.
     */
    private var editor: BaseStoryEditorView? = null
    /**
     * Index of the current mode in config.states. It starts at 0 and is changed by the listener
     * and by settled scrolls.
     */
    private var position = 0

    /**
     * Shared with the view. Its writes go straight to position, so the view's scroll and the
     * presenter's mode hold the same number.
     */
    private val positionListener = object : CameraUI.PositionListener {
        private var semi = false
        override fun getCurrentPosition() = position
        override fun setCurrentPosition(position: Int) {
            this@StoriesCameraPresenter.position = position
        }
        override fun setSemiPosition(semi: Boolean) {
            this.semi = semi
        }
        // Mode keys work only when the scroll is settled and no editor is open.
        override fun isActive() = !semi && editor == null
    }

    /**
     * Resolved from the view's context on each read. Callers skip their work when it is null.
     */
    private val activity: Activity?
        get() = ContextUtils.toActivity((view as View).context)

    /**
     * Falls back to STORY when position has no mode, so the capture and hold checks always have a
     * mode.
     */
    private fun currentState() = getState(position) ?: CameraUI.States.STORY

    override fun start() {
        view.setStates(config.states, config.currentState, positionListener)
    }

    override fun onResume() {
        view.startCamera()
    }

    override fun onPause() {
        // Stops the preview but keeps any editor; onResume starts the camera again.
        view.camera1View?.stop()
    }

    override fun onDestroy() {
        // Releases an open editor and drops it.
        editor?.release()
        editor = null
    }

    override fun setOpenFrom(openFrom: String?) {
        this.openFrom = openFrom
    }

    override fun getCameraParams() = config

    override fun getCameraAnalytics() = analytics

    /**
     * Returns a new listener on each call. A recording error shows the processing error, and info
     * events are ignored.
     */
    override fun getRecordingCallback() = object : CameraObject.RecordingListener {
        override fun onError() = view.showProcessingError()
        override fun onInfo(what: Int, extra: Int) {}
    }

    /**
     * Tab titles come in the same order as the modes, so a tab's index is its position.
     */
    override fun getTabs() = config.states.map {
        (view as View).context.getString(when (it) {
            CameraUI.States.STORY -> R.string.camera_ui_mode_story
            CameraUI.States.LOOP -> R.string.camera_ui_mode_loop
            CameraUI.States.LIVE -> R.string.camera_ui_mode_live
        })
    }

    override fun getCurrentTabPosition() = position

    override fun getState(position: Int) = config.states.getOrNull(position)

    override fun getPositionListener() = positionListener

    /** One shutter look a mode: white for a story, yellow for a loop, red for live. */
    override fun createShutterItems(stateMap: MutableMap<CameraUIView.ShutterStates, ShutterButton.ShutterItem>) =
            config.states.map {
                val item = ShutterButton.ShutterItem(when (it) {
                    CameraUI.States.STORY -> Color.WHITE
                    CameraUI.States.LOOP -> Color.YELLOW
                    CameraUI.States.LIVE -> Color.RED
                })
                // Each mode's item is also filed under its shutter state, so mapShutterPosition
                // can find it again.
                stateMap[shutterState(it)] = item
                item
            }

    override fun mapShutterPosition(position: Int, stateMap: Map<CameraUIView.ShutterStates, ShutterButton.ShutterItem>,
                                    items: List<ShutterButton.ShutterItem>): Int {
        // -1 when the position has no mode. Otherwise the result is indexOf, which is also -1 when
        // the item is not in items.
        val state = getState(position) ?: return -1
        return items.indexOf(stateMap[shutterState(state)])
    }

    private fun shutterState(state: CameraUI.States) = when (state) {
        CameraUI.States.STORY -> CameraUIView.ShutterStates.STORY
        CameraUI.States.LOOP -> CameraUIView.ShutterStates.LOOP
        CameraUI.States.LIVE -> CameraUIView.ShutterStates.LIVE
    }

    override fun onReady() {}

    /** The first time the camera is up, the screen's controls come with it. */
    override fun onCameraReady() {
        if (!uiShown) {
            uiShown = true
            view.showCameraUI()
            view.showCommonUI()
            view.setParentStory(config.parentStory)
            view.setShareButtonText(config.getSharingInfo()?.text)
            view.setShareButtonVisible(config.getSharingInfo() != null)
        }
    }

    /** A settled scroll (no next mode) makes its mode the current one. */
    override fun onModeScrolled(current: Int, next: Int, offset: Float) {
        // next == -1 marks a scroll that came to rest, and in-between offsets change nothing. For
        // example, with modes STORY and LOOP, settling on position 1 makes LOOP current and sets
        // the LOOP recording type; settling back on 0 sets ORIGINAL.
        if (next == -1) {
            position = current
            view.camera1View?.setRecordingType(if (currentState() == CameraUI.States.LOOP)
                RecorderBase.RecordingType.LOOP else RecorderBase.RecordingType.ORIGINAL)
        }
    }

    override fun onLiveSelected() {}

    /** A tap: a picture for a story; a loop's recording starts or stops. */
    override fun onShutterClick() {
        // A tap does nothing when there is no preview or when an editor is open.
        val camera = view.camera1View ?: return
        if (editor != null) return
        if (currentState() == CameraUI.States.LOOP) {
            // In a loop a tap toggles recording. Every other mode takes a picture, which comes
            // back through onPictureTaken.
            if (camera.isRecording) camera.stopRecording() else camera.startRecording()
        } else {
            camera.takePicture()
        }
    }

    override fun onShutterPressed() {}

    /** Holding the shutter down records a story's video until it is let go. */
    override fun onShutterHold() {
        val camera = view.camera1View ?: return
        // Only a STORY hold with no editor starts recording, and a recording already under way is
        // not started twice.
        if (editor == null && currentState() == CameraUI.States.STORY && !camera.isRecording) camera.startRecording()
    }

    override fun onShutterHoldEnd() {
        // Stops whatever is recording when the hold ends, in any mode.
        view.camera1View?.let { if (it.isRecording) it.stopRecording() }
    }

    /** The back press while the editor is open closes the editor instead of the camera. */
    override fun isCaptureAllowed(): Boolean {
        // With no editor this returns false and does nothing. With one, it closes the editor
        // through onExit and returns true.
        if (editor == null) return false
        onExit()
        return true
    }

    override fun isUiEnabled() = editor == null

    /**
     * Zoom follows recording: true only while the preview records, and false with no preview.
     */
    override fun isZoomEnabled() = view.camera1View?.isRecording == true

    override fun isHoldEnabled() = currentState() == CameraUI.States.STORY

    override fun isVolumeShutterEnabled() = editor == null

    override fun isMasksAvailable() = MasksRepository.canUseMasks()

    /**
     * Masks are offered in every mode but LIVE, so a camera with only STORY and LOOP always
     * supports them.
     */
    override fun isMasksModeSupported() = currentState() != CameraUI.States.LIVE

    override fun showMasks() = view.setMaskActive(true)

    override fun hideMasks() = view.setMaskActive(false)

    /**
     * Flips the panel based on what the view shows now.
     */
    override fun toggleMasks() = view.setMaskActive(!view.isMasksPanelVisible())

    override fun switchCamera() {
        view.camera1View?.switchCamera()
    }

    override fun openGallery() {
        // The pick comes back in onActivityResult under REQUEST_GALLERY.
        activity?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
    }

    override fun openSettings() {
        activity?.startActivity(Intent(activity, StorySettingsActivity::class.java).putExtra("from_create_story", true))
    }

    override fun onShareClick() = view.showSharingInfo(false)

    override fun onLiveAuthorClick() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed result is ignored for both requests.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A picked image opens the photo editor, and a result with no data URI opens nothing.
            REQUEST_GALLERY -> data?.data?.let { openEditor(view.createPhotoEditor(it, uploadParams(), -1)) }
            // The share screen returned OK, so the camera closes with success.
            REQUEST_SHARE -> view.finish(true)
        }
    }

    override fun onBackPressed() {
        // Back closes an open editor first, and closes the camera only when no editor is open.
        if (editor != null) onExit() else close()
    }

    override fun close() = view.finish(false)

    override fun onPictureTaken(bitmap: Bitmap?) {
        // A null picture shows the error and opens no editor.
        if (bitmap == null) {
            view.showProcessingError()
            return
        }
        // The editor is opened and shown first, and the captured frame is then given to it through
        // the view.
        openEditor(view.createPhotoEditorForCapture(uploadParams(), -1))
        view.setPhotoBitmap(bitmap)
    }

    override fun onVideoRecorded(file: File) {
        openEditor(view.createVideoEditor(file, false, false, uploadParams(), -1))
    }

    /**
     * Keeps the editor both here and in positions, so the visibility updates and the isActive
     * check see it. The camera stops while the editor shows.
     */
    private fun openEditor(editor: BaseStoryEditorView) {
        this.editor = editor
        view.positions.setEditorView(editor)
        updatePositions()
        view.camera1View?.stop()
        view.setFullscreenFlag()
        editor.alpha = 1f
        editor.onEditorShown()
    }

    /**
     * Rechecks all four view groups against the current mode and editor.
     */
    private fun updatePositions() = view.positions.run {
        updateTopViews()
        updateSideViews()
        updateModeViews()
        updateBottomViews()
    }

    /** What the story is sent with: the story answered, the dialog it goes to, the community, the sharing. */
    private fun uploadParams() = StoryUploadParams().apply {
        // The answered story, the dialog (when recipient is not 0) and a community id are set only
        // when present. publishFromId is negative for a community: -42 gives group id 42, while 0
        // or a positive id sets none.
        config.parentStory?.let { setStoryEntry(it) }
        if (config.recipient != 0) setReceiverIds(arrayListOf(config.recipient))
        if (config.publishFromId < 0) setGroupId(-config.publishFromId)
        setSharingInfo(config.getSharingInfo())
        // The facing is read from the preview when the params are built, and counts as BACK when
        // there is no preview.
        setCameraType(if (view.camera1View?.currentMode == CameraObject.CameraMode.FRONT)
            StoryUploadParams.CameraType.FRONT else StoryUploadParams.CameraType.BACK)
    }

    override fun onExit() {
        // Does nothing without an editor. The field is cleared first, so checks made during
        // teardown already see the camera state.
        val editor = editor ?: return
        this.editor = null
        (editor.parent as? ViewGroup)?.removeView(editor)
        editor.onEditorHidden()
        editor.release()
        view.positions.setEditorView(null)
        updatePositions()
        view.clearFullscreenFlag()
        view.startCamera()
    }

    /**
     * Every animation the editor asks for is an empty AnimatorSet with nothing to play.
     */
    override fun getShowAnimation() = AnimatorSet()

    override fun getHideAnimation() = AnimatorSet()

    override fun createSlideInAnimation(offset: Float, duration: Long, interpolator: TimeInterpolator) = AnimatorSet()

    override fun createSlideOutAnimation(offset: Float, duration: Long, interpolator: TimeInterpolator) = AnimatorSet()

    /**
     * The photo's file goes to the share screen as an extra, and the attachment carries it on the
     * other routes.
     */
    override fun startPhotoUpload(path: File, uploadParams: StoryUploadParams, asArc: Boolean) =
            send(PendingStoryAttachment(path, uploadParams), uploadParams, asArc) {
                it.putExtra("image_file", path)
            }

    /**
     * The video's encoder parameters travel the same two ways.
     */
    override fun startVideoUpload(params: StoriesVideoEncoder.Parameters, uploadParams: StoryUploadParams, asArc: Boolean) =
            send(PendingStoryAttachment(params, uploadParams), uploadParams, asArc) {
                it.putExtra("story_encoder_params", params)
            }

    /**
     * A screen that asked for a story gets it back; an answer to a story that takes answers goes
     * straight to its author; otherwise the share screen opens (closing the camera once done, or at
     * once when direct).
     */
    private fun send(attachment: PendingStoryAttachment, uploadParams: StoryUploadParams, direct: Boolean,
                     extras: (Intent) -> Unit) {
        // Nothing is sent when there is no activity.
        val activity = activity ?: return
        val parent = config.parentStory
        when {
            // A screen that started this one for a result comes first: it gets the attachment
            // under "story", and nothing is uploaded here.
            activity.callingActivity != null -> {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("story", attachment))
                view.finish(true)
            }
            // An answer gets the answered story's author as receiver. A photo is uploaded when the
            // attachment has a file; otherwise the video is uploaded by its encoder params.
            parent != null && parent.story.canReply -> {
                uploadParams.setReceiverIds(arrayListOf(parent.author.id))
                if (attachment.file != null) StoriesController.uploadPhotoStory(attachment.file, uploadParams)
                else StoriesController.uploadVideoStory(attachment.encoderParams, uploadParams)
                view.finish(true)
            }
            else -> {
                // The share screen gets the params, the publisher id and the direct flag. When
                // direct, the camera closes at once; otherwise it waits for REQUEST_SHARE to come
                // back OK.
                val intent = Intent(activity, ShareStoryActivity::class.java)
                        .putExtra("story_upload_param", uploadParams)
                        .putExtra("publish_from_id", config.publishFromId)
                        .putExtra("instant", direct)
                extras(intent)
                activity.startActivityForResult(intent, REQUEST_SHARE)
                if (direct) view.finish(true)
            }
        }
    }

    /**
     * The live player callbacks do nothing here, and isPlaying is always false.
     */
    override fun onPrepared() {}

    override fun onCompleted() {}

    override fun onRelease() {}

    override fun isPlaying() = false

    override fun setMuted(muted: Boolean?) {}

    /**
     * A null message shows nothing.
     */
    override fun onShowMessage(message: String?) {
        ToastUtils.show(message ?: return)
    }

    /**
     * Request codes that onActivityResult tells apart.
     */
    companion object {
        private const val REQUEST_GALLERY = 1
        private const val REQUEST_SHARE = 2
    }
}
