package com.renrero.next.audio.player;

/**
 * What the player does at the end of a track: go on (NONE), wrap round the queue (LIST) or play the track again (TRACK).
 */
public enum LoopMode {
    NONE,
    LIST,
    TRACK
}
