/*
 * Holds the picker's camera header row. It has a container with photo and video camera buttons and
 * a separate empty-state view, and the caller shows or hides these independently through
 * setButtonsVisible.
 */
package com.vk.attachpicker.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.extensions.setClickActionSafe
import com.renrero.next.R

class CameraHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val emptyView: View = view.findViewById(R.id.tv_empty)
    private val cameraContainer: View = view.findViewById(R.id.ll_camera)

    /**
     * The two flags are independent, so both views can be visible at once or both gone.
     */
    fun setButtonsVisible(visible: Boolean, emptyVisible: Boolean) {
        cameraContainer.visibility = if (visible) View.VISIBLE else View.GONE
        emptyView.visibility = if (emptyVisible) View.VISIBLE else View.GONE
    }

    fun bindListeners(listener: CameraClickListener) {
        // A missing button id leaves that button without a listener instead of failing.
        cameraContainer.findViewById<View>(R.id.fl_photo_camera)?.setClickActionSafe { listener.onPhotoClick() }
        cameraContainer.findViewById<View>(R.id.fl_video_camera)?.setClickActionSafe { listener.onVideoClick() }
    }
}
