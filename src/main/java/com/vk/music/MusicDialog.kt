/*
 * Hosts a MusicDialogContent in a full-width, non-modal dialog. The layout, gravity and theme come
 * from the content, and the dialog forwards its start and stop calls to it.
 */
package com.vk.music

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.widget.FrameLayout

class MusicDialog(context: Context, val content: MusicDialogContent, theme: Int): Dialog(context, theme) {
    init {
        // With a non-null root, inflate attaches the layout and returns the FrameLayout, so
        // onViewCreated receives that wrapper.
        val view = LayoutInflater.from(context).inflate(content.layoutId, FrameLayout(context))
        setContentView(view)
        window?.apply {
            // Touches outside the dialog pass to the window below, and the dialog never takes
            // focus.
            addFlags(FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL)
            clearFlags(FLAG_DIM_BEHIND)
            attributes.gravity = content.getGravity()
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        content.onViewCreated(view)
    }

    override fun onStart() {
        super.onStart()
        content.onStart()
    }

    override fun onStop() {
        super.onStop()
        content.onStop()
    }
}
