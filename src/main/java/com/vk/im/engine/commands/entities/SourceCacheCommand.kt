package com.vk.im.engine.commands.entities

import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Users by id, from the source given: the same as [com.vk.im.engine.commands.users.SourceCacheCommand]
 */
class SourceCacheCommand(ids: IntCollection, source: Source) : com.vk.im.engine.commands.users.SourceCacheCommand(ids, source)
