package com.renrero.next.media;

/**
 * Told of the feed's video autoplay; the feed's presenter is one.
 */
public interface AutoPlayListener {
}
