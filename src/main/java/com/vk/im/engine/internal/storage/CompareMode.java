package com.vk.im.engine.internal.storage;

/**
 * How a column is compared with a value
 */
public enum CompareMode {
    EQUAL,
    NOT_EQUAL,
    LESS,
    LESS_OR_EQUAL,
    GREATER,
    GREATER_OR_EQUAL
}
