package com.vk.cameraui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renrero.next.live.LiveViewCallbacks
import com.vk.camera.focus.CameraPreview
import com.vk.cameraui.analytics.CameraAnalytics
import com.vk.dto.masks.Mask
import com.vk.stories.masks.MasksView

/**
 * The camera's masks panel: its list, its title, and the mask put on the camera's preview.
 */
class MasksWrap @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var camera: CameraPreview? = null
    private var provider: LiveViewCallbacks? = null
    private var analytics: CameraAnalytics? = null
    private var authorClickEnabled = true
    private val title = TextView(context)
    var masksView: MasksView? = null
        private set

    var selectedMask: Mask? = null
        set(value) {
            field = value
            camera?.applyMask(value?.key)
        }

    fun setCamera1View(camera: CameraPreview?) {
        this.camera = camera
    }

    fun setMasksProvider(provider: LiveViewCallbacks?) {
        this.provider = provider
    }

    fun setCameraAnalytics(analytics: CameraAnalytics?) {
        this.analytics = analytics
    }

    fun setAuthorClickEnabled(enabled: Boolean) {
        authorClickEnabled = enabled
    }

    fun setTitle(text: String) {
        title.text = text
    }

    /** Lays the panel out: its title over its list, hidden until shown. */
    fun setup() {
        if (masksView == null) {
            masksView = MasksView(context, null).also { addView(it) }
            addView(title)
        }
        hidePanel()
    }

    fun isPanelVisible() = masksView?.visibility == View.VISIBLE

    fun showPanel() {
        masksView?.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
    }

    fun hidePanel() {
        masksView?.visibility = View.GONE
        title.visibility = View.GONE
    }

    /** Takes the mask off the preview. */
    fun resetMask() {
        camera?.applyMask(null)
    }

    fun release() {
        camera = null
        provider = null
    }
}
