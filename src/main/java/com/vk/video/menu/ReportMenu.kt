/*
 * Lists report reasons from a string array, using each reason's array index as its action id. The
 * selected index goes to the controller's reportVideo along with the activity.
 */
package com.vk.video.menu

import android.support.v7.app.AppCompatActivity
import com.vk.video.VideoFileController
import com.renrero.next.R
import java.lang.ref.WeakReference

/**
 * Меню вариантов зжалобы на видео
 */

class ReportMenu(private val controller: VideoFileController) : ActionsDialogFragment.Builder(), ActionsDialogFragment.ActionSelectListener {
    private var activityRef: WeakReference<AppCompatActivity> = WeakReference(null)

    fun showReportDialog(activity: AppCompatActivity, tag: String, dialogListener: ActionsDialogFragment.DialogListener?): ActionsDialogFragment {
        val types = activity.resources.getStringArray(R.array.report_types)
        // Appends to the builder's list, so each call adds another full set of reasons.
        for (i in types.indices) {
            val type = types[i]
            addAction(i, type)
        }
        activityRef = WeakReference(activity)
        // Passes itself as the select listener, which the fragment holds only weakly, so the
        // caller must keep this menu referenced until a choice is made. If the activity has been
        // collected by then, the selection is ignored.
        val dialogFragment = show(activity, tag, this, dialogListener)
        return dialogFragment
    }

    override fun onActionSelected(actionId: Int) {
        val activity = activityRef.get()
        if (activity != null)
            controller.reportVideo(activity, actionId)
    }
}
