package com.renrero.next.media;

/**
 * A list's row that shows a playable item: how much of it is on screen and how far it is from the
 * screen's centre.
 */
public interface HolderPosition extends ScreenVisibility {
}
