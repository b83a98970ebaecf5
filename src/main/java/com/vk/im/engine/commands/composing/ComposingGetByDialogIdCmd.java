/*
 * Asks the engine's composing manager for the composing state of one dialog and returns it
 * untyped. Two such commands are treated as the same command exactly when their dialog ids match.
 */
package com.vk.im.engine.commands.composing;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;

public final class ComposingGetByDialogIdCmd extends Command<Object> {
    private final int dialogId;

    public ComposingGetByDialogIdCmd(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public final Object execute(ImEngine2 env) throws Exception {
        return env.getComposingManager().getComposing(dialogId);
    }

    /**
     * Equality requires the exact same runtime class and the same dialog id, and hashCode returns
     * that id itself, so equal commands always hash alike.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ComposingGetByDialogIdCmd that = (ComposingGetByDialogIdCmd) o;

        return dialogId == that.dialogId;
    }

    @Override
    public final int hashCode() {
        return dialogId;
    }

    @Override
    public final String toString() {
        return "ComposingGetByDialogIdCmd{" +
                "dialogId=" + dialogId +
                '}';
    }
}
