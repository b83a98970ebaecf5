package com.my.target.common.media;

import com.my.target.MediaData;

/**
 * Stand-in for the ad service's video of a placement (its SDK is not built here).
 */
public final class VideoData extends MediaData {
}
