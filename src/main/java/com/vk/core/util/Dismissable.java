package com.vk.core.util;

/**
 * Something shown that can be closed, such as a tip.
 */
public interface Dismissable {
    void dismiss();
}
