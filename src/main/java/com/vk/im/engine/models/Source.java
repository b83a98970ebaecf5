package com.vk.im.engine.models;

/**
 * Where a command takes its entities from
 */
public enum Source {
    /**
     * The stored entities only
     */
    CACHE,
    /**
     * The stored entities, with the missed and out of date ones loaded from the server
     */
    ACTUAL,
    /**
     * The server
     */
    NETWORK
}
