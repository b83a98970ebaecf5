/*
 * Reads the requested dialogs from the database and collects the ids it has no dialog for. The
 * source then decides what happens next: CACHE returns the stored ones, ACTUAL loads only the
 * missed ids, and NETWORK reloads every id. Loaded dialogs are written in one transaction and then
 * merged into the result. Other commands run it from inside themselves through
 * submitCommandDirect.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.dialogs.DialogsGetByIdApiCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Dialogs by id, from the source given: the stored ones, and for [Source.ACTUAL] the missed ones
 * loaded from the server; those loaded are stored
 */
class DialogGetCmd @JvmOverloads constructor(
        val dialogIds: IntCollection,
        val source: Source = Source.CACHE,
        val isAwaitNetwork: Boolean = false,
        val changerTag: Any? = null
) : Command<EntityIntMap<Dialog>>() {

    constructor(dialogId: Int, source: Source) : this(dialogId, source, false, null)

    constructor(dialogId: Int, source: Source, isAwaitNetwork: Boolean, changerTag: Any?)
            : this(IntCollectionUtils.single(dialogId), source, isAwaitNetwork, changerTag)

    override fun execute(env: ImEngine2): EntityIntMap<Dialog> {
        // An empty id collection returns an empty map before any database or network access.
        if (dialogIds.isEmpty()) return EntityIntMap(0)
        val cached = env.storageManager.database().dialogs().getByIds(dialogIds)
        // Ids the database had no dialog for; for example, asking for {5, 7} with only 5 stored
        // leaves {7} here.
        val missed = IntArraySet()
        dialogIds.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                if (cached.get(id) == null) missed.add(id)
            }
        })
        // The result is built from the stored dialogs and the missed ids before anything is
        // loaded, so the CACHE branch can return it as it is.
        val result = EntityIntMap(cached, missed, IntArraySet())
        // NETWORK reloads even the stored dialogs, while ACTUAL asks only for the missed ones.
        val load = when (source) {
            Source.CACHE -> return result
            Source.ACTUAL -> missed
            Source.NETWORK -> dialogIds
        }
        // With ACTUAL and every dialog stored, the load set is empty and the API call is skipped.
        if (load.isEmpty()) return result
        val loaded = DialogsGetByIdApiCmd(load, isAwaitNetwork).call(env.apiContext)
        // Storing happens before the merge, so the database already holds what the caller gets
        // back.
        env.storageManager.execTransaction<Unit> { sm ->
            for (i in 0 until loaded.size()) sm.database().dialogs().put(loaded.keyAt(i), loaded.valueAt(i))
        }
        result.mergeFrom(EntityIntMap(loaded))
        return result
    }

    override fun toString() = "DialogGetCmd(dialogIds=$dialogIds, source=$source)"
}
