package com.vk.actionslist

/**
 * Receives the action tapped in an actions list.
 */
interface ActionListener {
    fun onActionClick(action: Action)
}
