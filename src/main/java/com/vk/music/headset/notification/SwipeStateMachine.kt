/*
 * Tracks the swipe state, which starts at Idle and can move only to a state listed in the current
 * state's nextStates.
 */
package com.vk.music.headset.notification

internal class SwipeStateMachine {

    private var currentState: SwipeState = Idle

    fun runIfCurrent(state: SwipeState, action: () -> Unit) {
        if (state == currentState) {
            action()
        }
    }

    /**
     * When the move is not allowed, the state stays unchanged, action is skipped and false is
     * returned.
     */
    fun transitionTo(state: SwipeState, action: () -> Unit = {}): Boolean {
        return if (currentState.nextStates.contains(state)) {
            currentState = state
            action()
            true
        } else false
    }

}
