package com.renrero.next.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the video player's ad panel (the ad service's banner under a playing video). No ad
 * service is here, so the panel never has an ad and stays hidden.
 */
public class VideoPlayerAdsPanel extends FrameLayout {

    public VideoPlayerAdsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
