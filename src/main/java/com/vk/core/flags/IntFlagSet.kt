/*
 * Stores int flags as bits in one Int, giving each new flag the next bit position, and reports
 * whether all registered flags are set. The listener hears only changes of that result from
 * setFlag, or the current value on notifyChanged.
 */
package com.vk.core.flags

/**
 * The class to easy check multiple flags
 */
class IntFlagSet(vararg flags: Int) {
    private var state = 0
    private var registered = 0
    private var count = 0

    private val offsets = HashMap<Int, Int>()
    private var listener: ((Boolean) -> Unit)? = null

    private var lastValue = false

    init {
        // Registers each flag as unset. The listener is still null, so nothing is reported.
        flags.forEach { setFlag(it, false) }
    }

    /**
     * True when every registered bit is also set in state: registered 0b11 and state 0b11 give 0.
     * With no flags registered it also reads true.
     */
    private val isAllSet: Boolean
        get() = (registered xor state) == 0

    fun notifyChanged() {
        // Reports unconditionally and syncs lastValue, unlike setFlag, which reports only changes.
        lastValue = isAllSet
        listener?.invoke(lastValue)
    }

    fun setListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener
    }

    fun setFlag(flag: Int, flagValue: Boolean) {
        if (!offsets.containsKey(flag)) {
            offsets[flag] = count
            registered = registered or (1 shl count)
            count++
        }

        val offset = offsets[flag]!!
        // The left side is the flag's current bit, which is flipped only when it differs from
        // flagValue.
        if ((state shr offset) % 2 != if (flagValue) 1 else 0) {
            state = state xor (1 shl offset)
        }

        if (listener != null) {
            val value = isAllSet
            if (value != lastValue) {
                listener?.invoke(value)
                lastValue = value
            }
        }
    }
}
