package com.renrero.next;

/**
 * A message the app puts together to send; its forwarded messages are its items (MessageBuilder).
 */
public final class Message {
    private Message() {
    }

    /** A new random_id for a message to the peer: the server sends a message once per random_id. */
    public static int newRandomId(int peerId) {
        return (int) (System.nanoTime() ^ ((long) peerId << 16)) & Integer.MAX_VALUE;
    }

    /** One forwarded message of a message being put together. */
    public static final class Item {
    }
}
