/*
 * Builds the actions for a video file from its flags, using the string-resource overload, so the
 * dialog shows icons and resolves titles when it binds rows. Rows appear in the order of the
 * calls, and report always comes last.
 */
package com.vk.video.menu

import com.vk.dto.common.VideoFile
import com.renrero.next.R
import com.renrero.next.data.PrivacyRules

/**
 * Список действий видео файла

 */

class VideoFileMenu(videoFile: VideoFile) : ActionsDialogFragment.Builder() {
    init {
        if (videoFile.canAdd) {
            // Both the add and the remove wording use R.id.add, so whatever handles the selection
            // must check the file's added state itself.
            if (videoFile.added)
                addAction(R.id.add, R.drawable.ic_add_24, R.color.cool_grey, R.string.video_remove_from_added)
            else
                addAction(R.id.add, R.drawable.ic_add_24, R.color.cool_grey, R.string.add_video)

            addAction(R.id.video_album_add, R.drawable.ic_list_add_24, R.color.cool_grey, R.string.video_add_to_album)
        }

        // An owner id of 0 suppresses the link actions.
        if (videoFile.ownerId != 0) {
            // && binds tighter than ||, so the link actions appear when the privacy list is empty
            // or is exactly [ALL].
            if (videoFile.privacyView.size == 1 && PrivacyRules.ALL == videoFile.privacyView[0] || videoFile.privacyView.isEmpty()) {
                addAction(R.id.video_copy_link, R.drawable.ic_copy_24, R.color.cool_grey, R.string.copy_link)
                addAction(R.id.video_open_in_browser, R.drawable.ic_open_in_24, R.color.cool_grey, R.string.open_in_browser)
            }
        }

        addAction(R.id.video_report, R.drawable.ic_report_24, R.color.cool_grey, R.string.report_content)
    }
}
