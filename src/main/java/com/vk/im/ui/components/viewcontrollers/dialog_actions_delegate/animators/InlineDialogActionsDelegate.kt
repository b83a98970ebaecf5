/*
 * Inflates an action list with a dim backdrop into the given parent and shows or hides the two
 * parts through separate animators. showActions fills the list, wires the click listener and
 * switches both animators on. hide reports the hide and switches both off, with or without
 * animation. isShown stays true while either part is shown, so tapping or long-pressing the
 * backdrop hides it. destroy hides without animation and then detaches the root from the parent.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators

import android.os.Build
import android.support.annotation.UiThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsDelegate
import com.vk.im.ui.reporters.DialogActionReporter
import com.vk.im.ui.views.dialog_actions.DialogActionsListView

@UiThread
open class InlineDialogActionsDelegate (private val parent: ViewGroup) : DialogActionsDelegate {

    private val rootView: View
    private val dimView: View
    private val listContainer: ViewGroup
    private val listView: DialogActionsListView
    private val dimAnimator: FadeAnimator
    private val listAnimator: ViewAnimator

    private var clearCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(parent.context)
        // Inflated without attaching so the parent's layout params apply; the root is added once,
        // further down, and stays attached until destroy.
        rootView = inflater.inflate(R.layout.vkim_dialog_actions_vc_by_view, parent, false)!!

        dimView = rootView.findViewById<View>(R.id.dialog_actions_dim)!!
        listContainer = rootView.findViewById<ViewGroup>(R.id.dialog_actions_list_container)!!
        listView = rootView.findViewById<DialogActionsListView>(R.id.dialog_actions_list_content)!!

        dimAnimator = FadeAnimator(dimView)
        // API 23 (M) and above reveal the list with ClipRevealAnimator; older versions use
        // SlideAnimator.
        listAnimator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ClipRevealAnimator(listContainer)
        } else {
            SlideAnimator(listContainer)
        }

        parent.addView(rootView)

        dimView.setOnClickListener {
            if (isShown) hide(true)
        }

        // Returning true consumes the long press, so the same gesture does not also fire the click
        // listener.
        dimView.setOnLongClickListener {
            if (isShown) hide(true)
            true
        }
    }

    override fun showActions(actions: List<DialogAction>, onAction: (DialogAction) -> Unit) {
        clearCallback?.invoke()
        listView.setDialogActions(actions)
        listView.onActionClickListener = ActionClickListener(onAction)
        dimAnimator.isShown = true
        listAnimator.isShown = true
    }

    override fun hide(animated: Boolean) {
        DialogActionReporter.reportHidden()
        dismissCallback?.invoke()
        dimAnimator.setHidden(animated)
        listAnimator.setHidden(animated)
    }

    /**
     * Final, so the backdrop handlers and subclasses all see the same combined state of both
     * animators.
     */
    final override val isShown: Boolean
        get() = dimAnimator.isShown || listAnimator.isShown


    fun destroy() {
        // hide has no isShown check, so destroy always reports a hide; the non-animated path
        // leaves no animation running on views about to be detached.
        hide(false)
        parent.removeView(rootView)
    }
}
