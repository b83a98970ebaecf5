package com.vk.im.engine;

/**
 * An environment is made IDLE, becomes READY once initialized and ends SHUTDOWN
 */
public enum LifecycleState {
    IDLE,
    READY,
    SHUTDOWN
}
