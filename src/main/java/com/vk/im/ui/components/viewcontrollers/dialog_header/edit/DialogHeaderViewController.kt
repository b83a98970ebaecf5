package com.vk.im.ui.components.viewcontrollers.dialog_header.edit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R

/**
 * The chat header while something is being edited: a title and a done button, whose tap is the
 * header's one action
 */
class DialogHeaderViewController(inflater: LayoutInflater, container: ViewGroup) {
    val view: View = inflater.inflate(R.layout.vkim_dialog_header_edit, container, false)

    private var listener: DialogHeaderViewControllerListener? = null

    init {
        view.findViewById<View>(R.id.vkim_dialog_header_edit_done).setOnClickListener { listener?.onAction() }
    }

    fun setListener(listener: DialogHeaderViewControllerListener?) {
        this.listener = listener
    }
}
