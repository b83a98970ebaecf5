/*
 * Shows the dialog actions in a popup window placed next to the anchor view. showActions inflates
 * and fills the list, measures it against the anchor's root view and positions it from the
 * anchor's screen bounds. The popupWindow field is the shown state: it is set after the window
 * opens and cleared only by the dismiss listener. hide dismisses the window, and the listener
 * reports the hide.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup

import android.annotation.SuppressLint
import android.graphics.Rect
import android.support.annotation.UiThread
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.vk.core.extensions.getScreenBounds
import com.vk.core.util.Screen
import com.renrero.next.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsDelegate
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators.ActionClickListener
import com.vk.im.ui.reporters.DialogActionReporter
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.renrero.next.mods.messages.DialogListViewMod

@UiThread
class PopupDialogActionsDelegate(private val anchorView: View) : DialogActionsDelegate {
    private var clearCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null

    private var popupWindow: DialogPopupWindow? = null

    init {
        // Each construction overwrites DialogListViewMod.delegateInstanceB with this instance.
        DialogListViewMod.delegateInstanceB = this
    }

    @SuppressLint("InflateParams")
    override fun showActions(actions: List<DialogAction>, onAction: (DialogAction) -> Unit) {
        // While a popup is open, a new call neither replaces the actions nor opens a second
        // window.
        if (isShown) return
        clearCallback?.invoke()

        val context = anchorView.context
        val rootAnchor = anchorView.rootView
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.vkim_dialog_actions_vc_by_popup, null, false)

        val listView: DialogActionsListView = contentView.findViewById<DialogActionsListView>(R.id.dialog_actions_list_content)!!
        listView.setDialogActions(actions)
        listView.onActionClickListener = ActionClickListener(onAction)

        // AT_MOST lets the list wrap its content, capped at the root's width and at its height
        // minus 64dp; a 1920px root at density 3 allows at most 1728px.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(rootAnchor.measuredWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(rootAnchor.measuredHeight - Screen.dp(64), View.MeasureSpec.AT_MOST)
        )
        contentView.layout(0, 0, contentView.measuredWidth, contentView.measuredHeight)

        val anchorRect = anchorView.getScreenBounds()
        // The popup's right edge sits 8dp past the anchor's right edge: anchor right 1000, width
        // 400 and dp(8)=24 give left 624 and right 1024; top is 8dp above the anchor.
        val left = anchorRect.right - contentView.measuredWidth + Screen.dp(8)
        val top = anchorRect.top - Screen.dp(8)

        val bounds = Rect(left, top, left + contentView.measuredWidth, top + contentView.measuredHeight)

        val popupWindow = DialogPopupWindow(context)
        popupWindow.contentView = contentView
        popupWindow.width = bounds.width()
        popupWindow.height = bounds.height()
        // Clearing the field here, not in hide, keeps isShown true until the window has actually
        // dismissed, however the dismissal started.
        popupWindow.setOnDismissListener {
            DialogActionReporter.reportHidden()
            this@PopupDialogActionsDelegate.popupWindow = null
        }

        // With NO_GRAVITY the x and y are screen coordinates from the top-left; anchorView
        // supplies the window to attach to.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, bounds.left, bounds.top)

        this.popupWindow = popupWindow
    }

    override val isShown: Boolean
        get() = popupWindow != null

    override fun hide(animated: Boolean) {
        // The animated flag is not used; the window is dismissed directly.
        if (!isShown) return
        dismissCallback?.invoke()
        popupWindow?.dismiss()
    }
}
