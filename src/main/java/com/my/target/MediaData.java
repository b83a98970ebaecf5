package com.my.target;

/**
 * Stand-in for the ad service's media item (its SDK is not built here): the type that a
 * placement's slots hold.
 */
public abstract class MediaData {
}
