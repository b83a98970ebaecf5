/*
 * Keeps who is typing in each dialog, keyed by dialog id, for the list adapter. The view
 * controller replaces the map's contents, and the lookups here only read it.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.models.typing.MemberComposing;

import java.util.List;
import java.util.Map;

public final class StateComposing {
    @NonNull public Map<Integer, List<MemberComposing>> composings = new ArrayMap<>();

    @Override
    public final String toString() {
        return "StateComposing{" +
                "composings=" + composings +
                '}';
    }

    @Nullable
    public final MemberComposing findComposing(int dialogId, MemberType memberType, int id) {
        // Linear scan that returns the first entry whose member matches both the type and the id,
        // or null when the dialog has no entries.
        List<MemberComposing> chatComposings = composings.get(dialogId);
        if (chatComposings != null && chatComposings.size() > 0) {
            for (int i = 0; i < chatComposings.size(); i++) {
                MemberComposing composing = chatComposings.get(i);
                if (composing.getMember().is(memberType, id)) {
                    return composing;
                }
            }
        }
        return null;
    }

    /**
     * Checks only for the key, so a dialog mapped to an empty list still counts as composing here.
     * getComposingType returns null for that same case.
     */
    public final boolean hasComposing(int dialogId) {
        return composings.containsKey(dialogId);
    }

    @Nullable
    public final ComposingType getComposingType(int dialogId) {
        List<MemberComposing> composings = this.composings.get(dialogId);
        if (composings != null && !composings.isEmpty()) {
            // One composer gives that composer's own type. Two or more give TEXT whatever their
            // individual types are.
            return composings.size() == 1
                    ? composings.get(0).getComposingType()
                    : ComposingType.TEXT;
        } else {
            return null;
        }
    }

    public final boolean isComposing(int dialogId, MemberType memberType, int id) {
        MemberComposing composing = findComposing(dialogId, memberType, id);
        return composing != null;
    }

}
