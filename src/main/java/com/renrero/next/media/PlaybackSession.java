package com.renrero.next.media;

/**
 * The id of the screen session whose views play now; views of other sessions are not picked.
 */
public final class PlaybackSession {
    private static volatile int currentId;

    private PlaybackSession() {
    }

    public static int getCurrentId() {
        return currentId;
    }
}
