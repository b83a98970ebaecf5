package com.vk.im.engine.internal.merge.messages;

/**
 * How a message being sent is placed among its dialog's messages
 */
public enum WeightStrategy {
    /**
     * After every message stored so far, by a new weight
     */
    AUTO
}
