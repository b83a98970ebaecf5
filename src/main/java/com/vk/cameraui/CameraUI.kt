/*
 * Declares the camera screen's contract: its modes, the listener that tracks which mode the scroll
 * is on, the view and presenter interfaces, and the settings a camera opens with. It also provides
 * factory functions that build a camera. The factory builds the view, wraps a
 * StoriesCameraPresenter around it and a Config, sets the presenter on the view, and starts it.
 * Starting hands the modes and the position listener to the view. Positions used across the
 * interfaces are indexes into the Config's list of modes.
 */
package com.vk.cameraui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.renrero.next.auth.AuthManager
import com.renrero.next.live.views.broadcast.BroadcastContract
import com.renrero.next.live.views.broadcast.BroadcastView
import com.vk.camera.CameraObject
import com.vk.camera.focus.CameraPreview
import com.vk.cameraui.analytics.CameraAnalytics
import com.vk.cameraui.widgets.ShutterButton
import com.vk.cameraui.widgets.friends.BroadcastFriendsContract
import com.vk.dto.masks.Mask
import com.vk.dto.stories.entities.StorySharingInfo
import com.vk.dto.stories.model.StoryEntryExtended
import com.vk.dto.stories.model.StoryUploadParams
import com.vk.mvp.BasePresenter
import com.vk.mvp.BaseView
import com.vk.stories.StoryCameraFragment
import com.vk.stories.editor.BaseStoryEditorView
import java.io.File

/**
 * The camera screen's contract: its modes, the view ({@link CameraUIView}) and its presenter, and
 * the settings a camera is opened with.
 */
interface CameraUI {

    /**
     * Order in a list matters. The index of a mode in Config.states is the position that the tabs,
     * shutter items and position listener all use.
     */
    enum class States { STORY, LIVE, LOOP }

    /** Where the modes' scroll stands. */
    interface PositionListener {
        /**
         * An index into the modes list, which the presenter reads to find the current mode.
         */
        fun getCurrentPosition(): Int
        fun setCurrentPosition(position: Int)
        /**
         * Set while the scroll sits between two modes. The presenter's listener then reports
         * itself not active.
         */
        fun setSemiPosition(semi: Boolean)
        /** Whether the keys that move between modes are taken now. */
        fun isActive(): Boolean
    }

    /**
     * Implemented by the screen view. The presenter drives it and reaches the camera preview
     * through camera1View.
     */
    interface CameraView : BaseView<Presenter> {
        /**
         * Holds the views whose visibility follows the mode and the editor.
         */
        var positions: CameraPositions
        val selectedMask: Mask?
        var broadcast: BroadcastContract.BroadcastScreen?
        var broadcastFriends: BroadcastFriendsContract.View?
        var liveNameText: String
        var liveAuthorText: String
        /**
         * Null while there is no preview, and the presenter checks it before each camera call.
         */
        var camera1View: CameraPreview?
        fun createPhotoEditor(uri: Uri, params: StoryUploadParams, type: Int): BaseStoryEditorView
        /**
         * Opens the editor without a picture. The presenter hands over the captured bitmap
         * afterwards through setPhotoBitmap.
         */
        fun createPhotoEditorForCapture(params: StoryUploadParams, type: Int): BaseStoryEditorView
        fun createVideoEditor(file: File, fromUri: Boolean, needChooseBounds: Boolean, params: StoryUploadParams, type: Int): BaseStoryEditorView
        fun createBroadcastView(): BroadcastView
        fun refreshTabs()
        /**
         * Given once at start with the modes, the mode to show first, and the listener that tracks
         * the scroll.
         */
        fun setStates(states: List<States>, currentState: States, positionListener: PositionListener)
        fun updateShutterItems()
        fun setShutterPosition(animated: Boolean)
        fun setShutterProgress(step: Float, timeMs: Long)
        fun setShutterProgressAnimated(step: Float, timeMs: Long, revers: Boolean)
        fun onShutterDown()
        fun onShutterUp()
        fun onShutterCancel()
        fun setPhotoBitmap(bitmap: Bitmap)
        fun setThumbUri(uri: Uri)
        fun resetGalleryPreview()
        fun showGalleryUnavailable()
        fun setParentStory(parent: StoryEntryExtended?)
        fun setMasksTitle(title: String)
        fun setMaskActive(active: Boolean)
        fun isMasksPanelVisible(): Boolean
        fun setNewMasksBadgeCount(text: String)
        fun setNewMasksBadgeVisible(visible: Boolean)
        fun setMasksAuthorClickEnabled(enabled: Boolean)
        fun showSharingInfo(delayed: Boolean)
        fun setShareButtonText(text: String?)
        fun setShareButtonVisible(visible: Boolean)
        fun showCommonUI()
        fun showCameraUI()
        fun startCamera()
        fun clearCamera()
        fun removeCamera()
        fun setFlashOff()
        fun clearLiveName()
        fun showProcessingError()
        fun clearFullscreenFlag()
        fun setFullscreenFlag()
        fun hideKeyboard()
        fun onBackPressed()
        /**
         * true when a story was made or sent, false when the camera closes without one.
         */
        fun finish(result: Boolean)
    }

    /**
     * Receives the view's events and decides what the view shows.
     */
    interface Presenter : BasePresenter {
        fun setOpenFrom(openFrom: String?)
        fun getCameraParams(): Config?
        fun getCameraAnalytics(): CameraAnalytics?
        fun getRecordingCallback(): CameraObject.RecordingListener?
        fun getTabs(): List<String>
        fun getCurrentTabPosition(): Int
        /**
         * Null when the position is outside the modes list.
         */
        fun getState(position: Int): States?
        fun getPositionListener(): PositionListener?
        fun createShutterItems(stateMap: MutableMap<CameraUIView.ShutterStates, ShutterButton.ShutterItem>): List<ShutterButton.ShutterItem>
        /**
         * Turns a mode position into the index of its item in items. For example, with modes STORY
         * and LOOP, position 1 finds the LOOP item at index 1. The result is -1 for a position
         * with no mode.
         */
        fun mapShutterPosition(position: Int, stateMap: Map<CameraUIView.ShutterStates, ShutterButton.ShutterItem>,
                               items: List<ShutterButton.ShutterItem>): Int
        fun onReady()
        fun onCameraReady()
        fun onModeScrolled(current: Int, next: Int, offset: Float)
        fun onLiveSelected()
        fun onShutterClick()
        fun onShutterPressed()
        fun onShutterHold()
        fun onShutterHoldEnd()
        fun isCaptureAllowed(): Boolean
        fun isUiEnabled(): Boolean
        fun isZoomEnabled(): Boolean
        fun isHoldEnabled(): Boolean
        fun isVolumeShutterEnabled(): Boolean
        fun isMasksAvailable(): Boolean
        fun isMasksModeSupported(): Boolean
        fun showMasks()
        fun hideMasks()
        fun toggleMasks()
        fun switchCamera()
        fun openGallery()
        fun openSettings()
        fun onShareClick()
        fun onLiveAuthorClick()
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun onBackPressed()
        fun close()
    }

    /**
     * What a camera is opened with: its modes and the one shown first, a mask to put on, the story
     * answered, where it was opened from, the delay before the camera opens (ms), whether it opens
     * on the front camera, who publishes (a community's id and name, or 0), the story's target and
     * its name, what is shared, and the dialog the story goes to (0: none).
     */
    class Config(val states: List<States>, val currentState: States, val openMask: String?,
                 val parentStory: StoryEntryExtended?, val openFrom: String?, val prependMask: String?,
                 private val openDelay: Long = 0L, val forceFrontCamera: Boolean, val publishFromId: Int,
                 val publishFromName: String? = null, val storyTarget: Int, val storyTargetName: String?,
                 private val sharingInfo: StorySharingInfo?, val recipient: Int) {

        /**
         * Starts equal to forceFrontCamera, and after that only setSwitchCameraPending changes it.
         */
        private var switchCameraPending = forceFrontCamera

        /**
         * openDelay is private, so this getter is its only reader from outside; it defaults to 0
         * ms.
         */
        fun getOpenDelay() = openDelay

        fun getSharingInfo() = sharingInfo

        /** A switch to the front camera waits for the next preview. */
        fun isSwitchCameraPending() = switchCameraPending

        fun setSwitchCameraPending(pending: Boolean) {
            switchCameraPending = pending
        }
    }

    /**
     * Builds cameras, and callers get back a view that is already started.
     */
    companion object {

        /** A story camera (stories, and loops where the account may make them) on the given mode. */
        fun createCamera(activity: Activity, isStoryMode: Boolean, publishFromId: Int, publishFromName: String?,
                         openMask: String?, prependMask: String?, forceFrontCamera: Boolean,
                         finishListener: StoryCameraFragment.FinishListener, state: States,
                         sharingInfo: StorySharingInfo?): CameraUIView {
            // STORY always comes first, so it has position 0. LOOP is added at position 1 only
            // when the current account can make loops, and LIVE is never added here.
            val states = arrayListOf(States.STORY)
            if (AuthManager.getCurrent().canCreateLoops()) states.add(States.LOOP)
            // The view is made before the presenter, since the presenter takes the view. The
            // presenter is set on the view before start, which calls back into the view through
            // setStates.
            val view = CameraUIView(activity, isStoryMode, finishListener)
            // Fixed values here: no parent story, no openFrom, storyTarget -1 and recipient 0, so
            // the story goes to no dialog; openDelay stays 0.
            val presenter = StoriesCameraPresenter(view, Config(states, state, openMask, null, null, prependMask,
                    forceFrontCamera = forceFrontCamera, publishFromId = publishFromId, publishFromName = publishFromName,
                    storyTarget = -1, storyTargetName = null, sharingInfo = sharingInfo, recipient = 0))
            view.presenter = presenter
            presenter.start()
            return view
        }

        /** A story camera that publishes as the given community. */
        fun createWithOwner(activity: Activity, publishFromId: Int, publishFromName: String?,
                            finishListener: StoryCameraFragment.FinishListener) =
                createCamera(activity, false, publishFromId, publishFromName, null, null, false, finishListener,
                        States.STORY, null)
    }
}
