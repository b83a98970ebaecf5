package com.vk.im.engine.models.updates

/**
 * A change of a dialog the server told of, by the dialog's id
 */
class DialogUpdate(val dialogId: Int)
