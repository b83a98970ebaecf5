package com.vk.music.headset.notification

/**
 * A state of the swipe gesture together with the states it may move to next
 */
internal abstract class SwipeState {
    /**
     * SwipeStateMachine rejects any transition to a state not listed here.
     */
    abstract val nextStates: Set<SwipeState>

    /**
     * Prints the class name, so each state is logged by its type.
     */
    override fun toString(): String = javaClass.simpleName
}
