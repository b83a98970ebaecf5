package com.vk.music

import android.view.Gravity
import android.view.View
import com.vk.core.util.Screen

/**
 * What a MusicDialog shows: its layout, theme and height, bound once the dialog has made its
 * view. It is told when the dialog is shown and hidden, and dismissing it closes the dialog.
 */
abstract class MusicDialogContent {

    abstract val layoutId: Int
    abstract val styleId: Int
    abstract val heightDp: Int

    private var contentView: View? = null

    fun getThemeId(): Int = styleId

    /**
     * The dialog drops from the top of the screen.
     */
    fun getGravity(): Int = Gravity.TOP or Gravity.FILL_HORIZONTAL

    fun getContentView(): View? = contentView

    fun onViewCreated(view: View) {
        contentView = view
        view.minimumHeight = Screen.dp(heightDp)
        bindViews(view)
    }

    abstract fun bindViews(view: View)

    fun onStart() = onShow()

    fun onStop() = onHide()

    open fun onShow() {}

    open fun onHide() {}

    open fun dismiss() {
        MusicDialogManager.dismiss()
    }
}
