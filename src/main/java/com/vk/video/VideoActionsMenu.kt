/*
 * Opens the full-screen video's menus, each behind a paused check, so a request made while paused
 * is dropped rather than queued. As the dialogs' DialogListener, it records the shown tag and
 * keeps the controls up from onDialogShown until onDialogDismissed restarts their auto-hide.
 * Picked actions go to the ActionSelectListener given at construction.
 */
package com.vk.video

import android.support.v4.util.Pair
import android.support.v7.app.AppCompatActivity
import android.util.SparseArray
import com.vk.video.menu.ActionsDialogFragment
import com.vk.video.menu.AddToAlbumDialog
import com.vk.video.menu.PlaybackSettingsBuilder
import com.vk.video.menu.ReportMenu
import com.vk.video.menu.VideoFileMenu
import com.vk.video.view.VideoView
import com.vk.media.player.PlayerHelper
import com.renrero.next.R
import com.renrero.next.cache.TimeFormatter

/**
 * The full-screen video's menus (more, settings, quality, speed, subtitles, the remove and
 * unsubscribe confirmations, albums, report): a picked action goes to the screen's listener. While
 * a menu shows, the controls stay up; none opens while the screen is paused.
 */
class VideoActionsMenu(
    private val controller: VideoFileController,
    private val listener: ActionsDialogFragment.ActionSelectListener,
    private val videoView: VideoView
) : ActionsDialogFragment.DialogListener {

    /**
     * Tag of the dialog last reported shown; any dismissal clears it, whatever its tag.
     */
    private var shownTag: String? = null
    private var paused = false

    fun isMenuShown(): Boolean = shownTag != null

    fun onResume(activity: AppCompatActivity) {
        paused = false
    }

    fun onPause() {
        paused = true
    }

    override fun onDialogShown(tag: String?) {
        shownTag = tag
        videoView.cancelAutoHide()
    }

    override fun onDialogDismissed(tag: String?) {
        shownTag = null
        videoView.scheduleAutoHide()
    }

    private fun show(activity: AppCompatActivity, builder: ActionsDialogFragment.Builder, tag: String) {
        // Only the builders routed through here share this paused check.
        if (!paused) builder.show(activity, tag, listener, this)
    }

    fun showMoreMenu(activity: AppCompatActivity) = show(activity, VideoFileMenu(controller.video), "more")

    fun showSettingsMenu(activity: AppCompatActivity, quality: Int, hasQualities: Boolean,
                         subtitles: Pair<Int, Pair<String, String>?>?, showSubtitles: Boolean, speed: Int?) {
        // The builder receives the inverse of hasQualities.
        show(activity, PlaybackSettingsBuilder(activity, quality, !hasQualities, subtitles, showSubtitles, speed), "settings")
    }

    /** The qualities to pick from (2 to 8 for 240p to 2160p); the current one is ticked. */
    fun showQualityMenu(activity: AppCompatActivity, quality: Int, qualities: List<*>) {
        val builder = ActionsDialogFragment.Builder()
        // Walked in reverse, so the list's last quality is added first; each element must be an
        // Int or the cast throws.
        for (q in qualities.reversed()) {
            val id = q as Int
            val name = activity.getString(TimeFormatter.getQualityNameRes(id))
            // Only the entry whose id equals quality gets " ✓" appended to its name.
            builder.addAction(id, if (id == quality) "$name ✓" else name)
        }
        show(activity, builder, "quality")
    }

    fun showSpeedMenu(activity: AppCompatActivity, speed: Float) {
        val builder = ActionsDialogFragment.Builder()
        // SPEEDS, SPEED_NAMES and SPEED_IDS are read at the same index, from the last down. The
        // tick needs exact float equality with speed.
        for (i in PlayerHelper.SPEEDS.indices.reversed()) {
            val name = activity.getString(PlayerHelper.SPEED_NAMES[i])
            builder.addAction(PlayerHelper.SPEED_IDS[i], if (PlayerHelper.SPEEDS[i] == speed) "$name ✓" else name)
        }
        show(activity, builder, "speed")
    }

    /** The subtitle tracks, each as the negative of its index; "off" last. */
    fun showSubtitlesMenu(activity: AppCompatActivity, selected: Pair<Int, Pair<String, String>?>?, tracks: SparseArray<Pair<String, String>>) {
        val builder = ActionsDialogFragment.Builder()
        // The off action is added before any track.
        builder.addAction(R.id.video_subtitles_off, activity.getString(R.string.video_playback_subtitles_off))
        // Tracks are added in descending key order.
        for (i in tracks.size() - 1 downTo 0) {
            val index = tracks.keyAt(i)
            val name = java.util.Locale(tracks.valueAt(i)?.first ?: "").displayLanguage
            // Each track's action id is its key negated, so key 3 gives -3. The tick needs
            // selected's first to equal the key, and a null selected ticks nothing.
            builder.addAction(-index, if (selected?.first == index) "$name ✓" else name)
        }
        show(activity, builder, "subtitles")
    }

    fun showRemoveMenu(activity: AppCompatActivity, title: String) {
        val builder = ActionsDialogFragment.Builder()
        // A single-action confirmation labelled with the caller's title.
        builder.addAction(R.id.remove, title)
        show(activity, builder, "remove")
    }

    fun showUnsubscribeMenu(activity: AppCompatActivity, title: String) {
        val builder = ActionsDialogFragment.Builder()
        builder.addAction(R.id.unsubscribe, title)
        show(activity, builder, "unsubscribe")
    }

    fun showAddToAlbumMenu(activity: AppCompatActivity) {
        // Bypasses show(), so it repeats the paused check itself and passes this as the dialog's
        // listener.
        if (!paused) AddToAlbumDialog.Factory.showDialog(activity, AddToAlbumDialog.Factory.buildAlbumDialog(activity, controller.video), this)
    }

    fun showReportMenu(activity: AppCompatActivity) {
        if (!paused) ReportMenu(controller).showReportDialog(activity, "report", this)
    }
}
