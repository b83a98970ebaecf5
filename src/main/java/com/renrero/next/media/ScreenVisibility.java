package com.renrero.next.media;

/**
 * How much of an item is on screen, so that the list can pick the one to play.
 */
public interface ScreenVisibility {
    /** The share of the item's area on screen, 0 to 1. */
    float getPercentageOnScreen();

    /** The distance in pixels from the item's centre to the screen's centre, -1 when off screen. */
    int getScreenCenterDistance();
}
