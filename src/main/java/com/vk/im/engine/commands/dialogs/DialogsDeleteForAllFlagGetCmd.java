/*
 * Reads the stored delete-for-all flag for dialogs and turns an absent (null) value into false, so
 * callers always receive a non-null Boolean.
 */
package com.vk.im.engine.commands.dialogs;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;

public final class DialogsDeleteForAllFlagGetCmd extends Command<Boolean> {

    @Override
    public final Boolean execute(ImEngine2 env) {
        Boolean deleteForAll = env.getStorage().getDialogs().getDeleteForAllFlag().get();
        return deleteForAll != null ? deleteForAll : Boolean.FALSE;
    }

    /**
     * The command has no fields, so every instance equals every other and all of them share hash
     * code 0.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DialogsDeleteForAllFlagGetCmd)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "DialogsDeleteForAllFlagGetCmd()";
    }
}
