package com.my.target;

/**
 * Stand-in for the ad service's slot (its SDK is not built here): one place of a placement that
 * shows media of type T.
 */
public final class Slot<T extends MediaData> {
}
