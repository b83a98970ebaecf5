/*
 * Builds the playback settings action dialog from the current player state. Each row joins a title
 * and its current value with a dot: quality is always added, the subtitles row only when
 * showSubtitles is set, and the speed row only when a speed string resource is given. All rows
 * share the same grey tint and take their labels from the given context.
 */
package com.vk.video.menu

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.util.Pair
import com.renrero.next.R
import com.renrero.next.cache.TimeFormatter
import java.util.Locale

class PlaybackSettingsBuilder(context: Context,
                              quality: Int,
                              isAutoQuality: Boolean,
                              subtitles: Pair<Int, Pair<String, String>?>?,
                              showSubtitles: Boolean,
                              @StringRes speed: Int?) : ActionsDialogFragment.Builder() {

    /**
     * Actions are added in construction order, so the dialog lists quality, then subtitles, then
     * speed.
     */
    init {
        val title = context.getString(R.string.video_playback_quality)
        this.addAction(R.id.video_quality,
                R.drawable.ic_settings_24,
                R.color.cool_grey,
                ActionsDialogFragment.ActionText.joinWithDot(title, context.getString(TimeFormatter.getQualityNameRes(quality))),
                isAutoQuality)

        if (showSubtitles) {
            // Only the language code in the nested pair is read; the outer integer is not used
            // here.
            val subCode = subtitles?.second?.first

            // Shows the "off" label when no subtitles language code is given. Otherwise the language
            // name comes from the language code in the nested pair.
            val language = if (subCode == null) {
                context.getString(R.string.video_playback_subtitles_off)
            } else {
                val angle = Locale(subCode, "");
                angle.displayLanguage
            }

            // Capitalizes the first letter, so a display name like "english" becomes "English"; an
            // empty name stays empty to avoid taking a substring of it.
            val firstCapitalLanguage = if (language.isNotEmpty()) {
                language.substring(0, 1).uppercase() + language.substring(1)
            } else {
                language
            }

            val subtitlesTitle = context.getString(R.string.video_playback_subtitles)

            this.addAction(R.id.video_subtitles,
                    R.drawable.ic_closed_caption_white_24dp,
                    R.color.cool_grey,
                    ActionsDialogFragment.ActionText.joinWithDot(subtitlesTitle, firstCapitalLanguage))
        }

        if (speed != null) {
            this.addAction(R.id.video_playback_speed,
                    R.drawable.ic_play_speed_24,
                    R.color.cool_grey,
                    ActionsDialogFragment.ActionText.joinWithDot(
                            context.getString(R.string.video_playback_speed),
                            if (speed != R.string.video_playback_speed_normal) context.getString(speed) else null))
        }
    }

}
