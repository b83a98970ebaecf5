/*
 * Copies the composing manager's sparse array, keyed by dialog id, into a HashMap of the same
 * entries, so callers get a standard Map.
 */
package com.vk.im.engine.commands.typing;

import android.util.SparseArray;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;
import com.vk.im.engine.models.typing.MemberComposing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who is composing in each dialog now, by dialog id
 */
public final class ComposingGetCmd extends Command<Map<Integer, List<MemberComposing>>> {

    @Override
    public final Map<Integer, List<MemberComposing>> execute(ImEngine2 env) {
        final SparseArray<List<MemberComposing>> all = env.getComposingManager().getAll();
        final Map<Integer, List<MemberComposing>> result = new HashMap<>(all.size());
        for (int i = 0; i < all.size(); i++) {
            // Keys and lists go in as getAll returns them; the lists are not copied here.
            result.put(all.keyAt(i), all.valueAt(i));
        }
        return result;
    }
}
