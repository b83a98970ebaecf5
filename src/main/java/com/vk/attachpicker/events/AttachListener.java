package com.vk.attachpicker.events;

/**
 * Gets the events of one type that an AttachPickerHelper bus posts.
 */
public interface AttachListener<T> {
    void onChanged(int eventType, int initiatorHash, T value);
}
