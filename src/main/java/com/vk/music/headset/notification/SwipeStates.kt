package com.vk.music.headset.notification

/** No finger on the view: a move past the slop starts a drag. */
internal object Idle : SwipeState() {
    override val nextStates: Set<SwipeState> get() = setOf(Dragging)
}

/** The view follows the finger; on release it flies off or springs back. */
internal object Dragging : SwipeState() {
    override val nextStates: Set<SwipeState> get() = setOf(Dragging, Dismissing, Resetting)
}

/** Springing back to its place; a new touch may drag it again. */
internal object Resetting : SwipeState() {
    override val nextStates: Set<SwipeState> get() = setOf(Dragging)
}

/** Flying off: the view is dismissed when the animation ends, and nothing follows. */
internal object Dismissing : SwipeState() {
    override val nextStates: Set<SwipeState> get() = emptySet()
}
