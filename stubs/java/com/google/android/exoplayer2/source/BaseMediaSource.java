/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

/** A source the platform player can be given. */
public abstract class BaseMediaSource implements MediaSource {
    public abstract void applyTo(MediaPlayer player) throws IOException;
}
