package com.vk.video.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renrero.next.media.VideoPlayer

/**
 * The base of the video screens' player views: a view that plays a video source. The playback
 * prefers such a view of the current session to any other.
 */
abstract class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), VideoPlayer {

    /** Loads the ads that a video's player shows. */
    interface AdsDataProvider {
        fun load(context: Context)
    }
}
