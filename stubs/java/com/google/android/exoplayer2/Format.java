/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

/** A media format: the video size, its bitrate and pixel aspect ratio. */
public final class Format {
    public final int width;
    public final int height;
    public final int bitrate;
    public final float pixelWidthHeightRatio;

    public Format(int width, int height, int bitrate, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }

    @Override
    public String toString() {
        return "Format(" + width + "x" + height + ", " + bitrate + ")";
    }
}
