package com.vk.emoji;

/**
 * What a fast scroller asks of its list: the row to jump to for a place on the bar (0 at the top,
 * 1 at the bottom).
 */
public interface ScrollPositionProvider {
    int getPositionForFraction(float fraction);
}
