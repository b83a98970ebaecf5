package com.vk.im.engine.internal.storage;

/**
 * Whether a column must hold one of the given values or none of them
 */
public enum EqualMode {
    EQUAL,
    NOT_EQUAL
}
