/*
 * Pairs a lower and an upper Weight bound that default to the full minimum-to-maximum span; either
 * bound may be null, which equality and hashing treat as an ordinary value.
 */
package com.vk.im.engine.models

class WeightRange(
    val since: Weight? = Weight.minimum(),
    val till: Weight? = Weight.maximum()
) {

    override fun equals(other: Any?): Boolean {
        if (other is WeightRange) {
            return since == other.since && till == other.till
        }
        return false
    }

    override fun hashCode(): Int {
        var result = since?.hashCode() ?: 0
        result = 31 * result + (till?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WeightRange(since=$since, till=$till)"
    }
}
