package com.my.target.common.media;

import com.my.target.MediaData;

/**
 * Stand-in for the ad service's image of a banner (its SDK is not built here).
 */
public final class ImageData extends MediaData {
}
