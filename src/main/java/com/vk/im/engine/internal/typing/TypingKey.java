/*
 * Pairs a dialog id with a composing member to form a map or set key; two keys are equal only when
 * both parts are equal.
 */
package com.vk.im.engine.internal.typing;

import com.vk.im.engine.models.typing.MemberComposing;

/**
 * A member composing in a dialog: the key of its expiry
 */
final class TypingKey {
    private final int dialogId;
    private final MemberComposing composing;

    TypingKey(int dialogId, MemberComposing composing) {
        this.dialogId = dialogId;
        this.composing = composing;
    }

    @Override
    public boolean equals(Object o) {
        // composing must be non-null, or equals throws.
        return o instanceof TypingKey && dialogId == ((TypingKey) o).dialogId && composing.equals(((TypingKey) o).composing);
    }

    @Override
    public int hashCode() {
        return 31 * dialogId + composing.hashCode();
    }
}
