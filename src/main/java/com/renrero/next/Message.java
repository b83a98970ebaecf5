package com.renrero.next;

/**
 * A message the app puts together to send; its forwarded messages are its items (MessageBuilder).
 */
public final class Message {
    private Message() {
    }

    /** One forwarded message of a message being put together. */
    public static final class Item {
    }
}
