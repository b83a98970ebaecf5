package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Weight

/**
 * An item placed in a list by its weight
 */
interface WeightedItem {
    val weight: Weight
}
