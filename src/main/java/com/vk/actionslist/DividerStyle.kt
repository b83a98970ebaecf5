package com.vk.actionslist

/**
 * The divider drawn between two groups of actions: its colour, the gap it sits in and its thickness, in px.
 */
data class DividerStyle(val color: Int, val spacing: Int, val thickness: Int)
