/*
 * Inflates the default camera header layout with no parent and wires its photo and video buttons
 * to the given CameraClickListener.
 */
package com.vk.attachpicker.adapter

import android.content.Context
import android.view.LayoutInflater
import com.renrero.next.R

class CameraHeaderFactory {
    fun createHeader(context: Context, listener: CameraClickListener): CameraHeaderHolder {
        return CameraHeaderHolder(LayoutInflater.from(context).inflate(R.layout.picker_layout_camera_header_default, null)).apply {
            bindListeners(listener)
        }
    }
}
