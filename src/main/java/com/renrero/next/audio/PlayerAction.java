package com.renrero.next.audio;

/**
 * What the player's controls may do while an ad plays.
 */
public enum PlayerAction {
    playPause
}
