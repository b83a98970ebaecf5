/*
 * Builds the header's edit view through a DialogHeaderViewController and relays the controller's
 * action callback to an optional outside listener. The controller reference is held only between
 * onCreateView and onDestroyView.
 */
package com.vk.im.ui.components.dialog_header.edit

import android.content.Context
import android.os.Bundle
import android.support.annotation.UiThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.viewcontrollers.dialog_header.edit.DialogHeaderViewController
import com.vk.im.ui.components.viewcontrollers.dialog_header.edit.DialogHeaderViewControllerListener

@UiThread
class DialogEditComponent(
        private val context: Context,
        private val engine: ImEngine
) : ViewComponent() {

    private var viewController: DialogHeaderViewController? = null

    /**
     * May be null or replaced at any time. An action that arrives while it is null is dropped.
     */
    var listener: DialogHeaderListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        // A fresh controller is made on each view creation, and its listener is attached before
        // its view is returned.
        val vc = DialogHeaderViewController(inflater, container)
        viewController = vc
        vc.setListener(ViewControllerListener())
        val v = vc.view
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the base class has finished destroying the view, so the component stops
        // referencing the controller.
        viewController = null
    }

    /**
     * As an inner class, it reads the outer listener at call time, so a listener set after the
     * view is created still receives actions.
     */
    inner class ViewControllerListener : DialogHeaderViewControllerListener {

        override fun onAction() {
            listener?.onAction()
        }

    }

}
