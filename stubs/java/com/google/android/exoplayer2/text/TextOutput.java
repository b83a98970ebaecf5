/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.text;

import java.util.List;

/** Receives the subtitles shown now. */
public interface TextOutput {
    void onCues(List<Cue> cues);
}
