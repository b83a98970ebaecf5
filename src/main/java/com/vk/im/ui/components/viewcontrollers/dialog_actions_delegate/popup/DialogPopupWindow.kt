package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

/**
 * The popup of a dialog's actions. It closes on a touch outside or Back; its content reveals with
 * PopupAnimator, and a dismiss waits for the hide animation.
 */
class DialogPopupWindow(context: Context) : PopupWindow(context) {

    private var animator: PopupAnimator? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun setContentView(contentView: View?) {
        super.setContentView(contentView)
        animator = contentView?.let { view ->
            PopupAnimator(view).apply { setHideCallback { dismissNow() } }
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        animator?.show(true)
    }

    override fun dismiss() {
        val view = contentView
        if (animator == null || view == null || view.visibility != View.VISIBLE) {
            dismissNow()
        } else {
            animator?.hide(true)
        }
    }

    private fun dismissNow() {
        super.dismiss()
    }
}
