/*
 * Gives the header's actions section a bare FrameLayout and an inline actions delegate that draws
 * into it; the delegate lives only as long as that view.
 */
package com.vk.im.ui.components.dialog_header.actions

import android.os.Bundle
import android.support.annotation.UiThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.common.DialogActionsDelegate
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators.InlineDialogActionsDelegate

/**
 * The header's actions section: the dialog's actions listed inline, in place of its info.
 */
@UiThread
class DialogActionsComponent : ViewComponent() {

    /**
     * Null before onCreateView and again after onDestroyView, so callers must check it each time
     * they use it.
     */
    var delegate: DialogActionsDelegate? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        delegate = InlineDialogActionsDelegate(view)
        return view
    }

    override fun onDestroyView() {
        // The delegate is hidden without animation before it is dropped, as its view is being
        // destroyed.
        delegate?.hide(false)
        delegate = null
    }
}
