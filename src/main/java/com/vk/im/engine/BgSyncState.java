package com.vk.im.engine;

/**
 * State of the long poll of an environment
 */
public enum BgSyncState {
    IDLE,
    LAUNCHING,
    ACTIVE
}
