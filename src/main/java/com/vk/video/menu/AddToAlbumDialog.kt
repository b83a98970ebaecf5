/*
 * Builds and shows a bottom sheet that adds a video to the current user's albums, with no fragment
 * behind it. buildAlbumDialog puts a VideoAlbumsView inside the sheet, a fixed 56 dp header above
 * it and a footer whose buttons cancel or save. showDialog sizes the sheet and registers a
 * ConfigChangeListener with the activity's LifecycleHandler, so the width and peek height follow
 * configuration changes. It also forwards show and dismiss to an optional DialogListener under a
 * fixed tag. Dismissing removes the config listener again, so it does not outlive the dialog.
 */
package com.vk.video.menu

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import com.vk.common.view.FooterButtonsView
import com.vk.core.ui.Font
import com.vk.core.util.Screen
import com.vk.core.widget.BaseViewHolder
import com.vk.core.widget.LifecycleHandler
import com.vk.dto.common.VideoFile
import com.vk.video.VideoAlbumsView
import com.renrero.next.R
import com.renrero.next.auth.AuthManager
import com.renrero.next.dialog.VkBottomSheetDialog
import com.renrero.next.ui.BadooTextView

class AddToAlbumDialog {
    companion object Factory {
        /**
         * Uses the same cap as ActionsDialogFragment: the smaller of its maximum width and the
         * screen width in pixels.
         */
        private fun calcWidth(configuration: Configuration): Int {
            val maxWidth = ActionsDialogFragment.getMaxWidth()
            val screenWidth = configuration.screenWidthDp
            return Math.min(maxWidth, Screen.dp(screenWidth))
        }

        fun buildAlbumDialog(activity: Activity, videoFile: VideoFile): VkBottomSheetDialog {
            val context = ContextThemeWrapper(activity, R.style.BaseStyle_Dialog)
            // Half the screen height, in integer arithmetic; for example, 1920 gives 960.
            val peekHeight = Screen.height() * 5 / 10

            val albumsView = VideoAlbumsView(context, AuthManager.getCurrent().getUid(), videoFile)
            albumsView.setPeekHeight(peekHeight)
            val dialog = VkBottomSheetDialog(context, R.style.VideoBottomSheetDialog)
            val footerView = FooterButtonsView(context)
            footerView.setNegativeClickListener {
                dialog.dismiss()
            }
            footerView.setPositiveClickListener {
                // The positive button saves the selection through the themed context and then
                // closes the sheet; the negative button only closes it.
                albumsView.save(context)
                dialog.dismiss()
            }
            val headerView = BadooTextView(context)
            headerView.setText(headerView.context.getString(R.string.video_add_to_album))
            headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(56))
            headerView.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            headerView.ellipsize = TextUtils.TruncateAt.END
            headerView.setGravity(Gravity.CENTER_VERTICAL)
            headerView.setTypeface(Font.Medium.typeface())
            headerView.setBackgroundColor(Color.WHITE)
            headerView.textSize = 16f
            headerView.maxLines = 1
            dialog.setTitle(activity.getString(R.string.video_add_to_album))
            dialog.setFooterView(footerView)
            dialog.setHeaderView(headerView)
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Leaves 56 dp free below the album list; the footer is set separately on the dialog.
            layoutParams.bottomMargin = Screen.dp(56)
            dialog.setContentView(albumsView.getView(), layoutParams)
            return dialog
        }

        /**
         * Builds and shows the dialog with no DialogListener, so only the config-listener cleanup
         * runs on dismiss.
         */
        fun createDialog(activity: Activity, videoFile: VideoFile): Dialog {
            val dialog = buildAlbumDialog(activity, videoFile)
            showDialog(activity, dialog, null)
            return dialog
        }

        /**
         * Must be called with a dialog that has not yet been shown. The listeners are set before
         * show() so that onShow is not missed.
         */
        fun showDialog(activity: Activity, dialog: VkBottomSheetDialog, dialogListener: ActionsDialogFragment.DialogListener?) {
            val configuration = activity.resources.configuration
            dialog.setMaxWidth(calcWidth(configuration))
            dialog.setPeekHeight(Screen.height() * 5 / 10)
            val listener = ConfigChangeListener(dialog)
            val lifecycleHandler = LifecycleHandler.install(activity)
            lifecycleHandler.addListener(listener)
            dialog.setOnShowListener(ShowListener(dialogListener))
            // Holds the handler and the config listener so that dismissing can unregister the
            // listener it added.
            dialog.setOnDismissListener(DismissListener(dialogListener, lifecycleHandler, listener))
            dialog.show()
        }

        private class ShowListener(val listener: ActionsDialogFragment.DialogListener?) : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                listener?.onDialogShown(tag)
            }
        }

        private class DismissListener(val listener: ActionsDialogFragment.DialogListener?, val handler: LifecycleHandler, val viewHolder: ConfigChangeListener) : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                listener?.onDialogDismissed(tag)
                handler.removeListener(viewHolder)
            }
        }

        /**
         * Recomputes the peek height and the width cap from the new configuration each time the
         * handler reports a change.
         */
        private class ConfigChangeListener(private val dialog: VkBottomSheetDialog) : BaseViewHolder() {
            override fun onConfigurationChanged(configuration: Configuration) {
                dialog.setPeekHeight(Screen.height() * 5 / 10)
                val width = calcWidth(configuration)
                dialog.setMaxWidth(width)
            }
        }

        /**
         * A fixed tag is reported to the listener on both show and dismiss, whatever the caller's
         * context.
         */
        private val tag: String
            get() {
                return "menu_video_albums_dialog"
            }
    }
}
