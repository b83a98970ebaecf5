package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * What [DialogsGetCmd] loads: up to [limit] dialogs of [filter] that weigh less than [since], from [source]
 */
data class DialogsGetArgs(
        val since: Weight,
        val filter: DialogsFilter,
        val limit: Int,
        val source: Source,
        val isAwaitNetwork: Boolean,
        val changerTag: Any?
)
