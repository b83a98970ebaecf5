/*
 * Wraps another track holder and shows a gray explicit badge only for tracks flagged explicit.
 */
package com.vk.music.ui.track

import android.view.View
import android.widget.ImageView
import com.vk.core.util.ContextUtils
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseItemHolder
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

class ExplicitTrackHolder(
        base: BaseHolder<MusicTrack>
) : BaseItemHolder<MusicTrack>(base) {

    private val explicitBadge: ImageView = itemView.findViewById(R.id.audio_explicit)

    init {
        // The tinted drawable is set once at construction, so binding only has to toggle
        // visibility.
        explicitBadge.setImageDrawable(ContextUtils.getTintedDrawable(explicitBadge.context, R.drawable.ic_explicit_16, R.color.caption_gray))
    }

    override fun bind(item: MusicTrack) {
        // GONE rather than INVISIBLE, so rows for non-explicit tracks do not reserve the badge's
        // space.
        explicitBadge.visibility = if (item!!.explicit) View.VISIBLE else View.GONE
    }

}
