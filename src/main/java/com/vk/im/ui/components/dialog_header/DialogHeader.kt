/*
 * Hosts three header views (info, actions and edit), each in its own container, and switches which
 * one is visible with 200 ms linear visibility animators. The constructor creates each component's
 * view and adds it to its container. startComponent and stopComponent forward lifecycle calls to
 * all three components, and destroy tears the views down. Each show method shows one container and
 * hides the other two, so once the animations finish only one mode is on screen.
 */
package com.vk.im.ui.components.dialog_header

import android.os.Bundle
import android.support.annotation.UiThread
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.dialog_header.actions.DialogActionsComponent
import com.vk.im.ui.components.dialog_header.edit.DialogEditComponent
import com.vk.im.ui.components.dialog_header.info.DialogInfoComponent
import com.vk.im.ui.utils.animators.DelayedVisibilityAnimator

@UiThread
class DialogHeader2(
        private val infoComponent: DialogInfoComponent,
        private val actionsComponent: DialogActionsComponent,
        private val editComponent: DialogEditComponent,
        view: View,
        savedInstanceState: Bundle?
) {

    /**
     * The findViewById results are forced non-null, so a layout that lacks any of these three ids
     * throws during construction.
     */
    private val infoContainer: ViewGroup = view.findViewById<ViewGroup>(UiResources.id.dialog_header_info_container)!!
    private val actionsContainer: ViewGroup = view.findViewById<ViewGroup>(UiResources.id.dialog_header_actions_container)!!
    private val editContainer: ViewGroup = view.findViewById<ViewGroup>(UiResources.id.dialog_header_edit_container)!!

    /**
     * All three animators share the companion's single LinearInterpolator and use the same 200 ms
     * duration.
     */
    private val infoAnimator = DelayedVisibilityAnimator(
            view = infoContainer,
            interpolator = interpolator,
            duration = 200L
    )

    private val actionsAnimator = DelayedVisibilityAnimator(
            view = actionsContainer,
            interpolator = interpolator,
            duration = 200L
    )

    private val editAnimator = DelayedVisibilityAnimator(
            view = editContainer,
            interpolator = interpolator,
            duration = 200L
    )

    /**
     * The same savedInstanceState goes to all three components. Each view is created against its
     * container and then added to it.
     */
    init {
        val infoView = infoComponent.createView(infoContainer, savedInstanceState)
        infoContainer.addView(infoView)

        val actionsView = actionsComponent.createView(actionsContainer, savedInstanceState)
        actionsContainer.addView(actionsView)

        val editView = editComponent.createView(editContainer, savedInstanceState)
        editContainer.addView(editView)
    }

    /**
     * Starts the components in info, actions, edit order. stopComponent stops them in the same
     * order.
     */
    fun startComponent() {
        infoComponent.start()
        actionsComponent.start()
        editComponent.start()
    }

    fun stopComponent() {
        infoComponent.stop()
        actionsComponent.stop()
        editComponent.stop()
    }

    /**
     * immediate is passed to every animator, so true switches all three containers in the same
     * call.
     */
    fun showComponentViews(immediate: Boolean) {
        infoAnimator.show(immediate)
        actionsAnimator.hide(immediate)
        editAnimator.hide(immediate)
    }

    fun showActionsViews(immediate: Boolean) {
        infoAnimator.hide(immediate)
        actionsAnimator.show(immediate)
        editAnimator.hide(immediate)
    }

    fun showEditViews(immediate: Boolean) {
        infoAnimator.hide(immediate)
        actionsAnimator.hide(immediate)
        editAnimator.show(immediate)
    }

    /**
     * For each component, its view is destroyed before its container is emptied. This runs in
     * info, actions, edit order.
     */
    fun destroy() {
        infoComponent.destroyView()
        infoContainer.removeAllViews()
        actionsComponent.destroyView()
        actionsContainer.removeAllViews()
        editComponent.destroyView()
        editContainer.removeAllViews()
    }

    companion object {
        /**
         * A single interpolator instance is shared by every DialogHeader2 and all of its
         * animators.
         */
        private val interpolator = LinearInterpolator()
    }

}
