package com.vk.im.ui.components.dialog_header.info

import android.os.Bundle
import android.support.annotation.UiThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.renrero.next.R
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.dialog_header.DialogHeaderController

/**
 * The header's info section: the dialog's title, back and its call buttons, on the section's
 * toolbar, which the chat's header controller binds.
 */
@UiThread
class DialogInfoComponent(private val controller: DialogHeaderController) : ViewComponent() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.vkim_dialog_header_info, container, false)
        controller.bindView(view, savedInstanceState)
        return view
    }
}
