package com.vk.im.ui.components.viewcontrollers.msg_list

/**
 * Where the message list was scrolled to: the adapter position of its first visible item and that item's top offset
 */
class ListState(val position: Int, val offset: Int)
