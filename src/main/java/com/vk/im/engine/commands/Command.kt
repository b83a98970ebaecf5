package com.vk.im.engine.commands

/**
 * Base of the engine's commands
 */
abstract class Command<V> : Command2<V>() {
    /**
     * What the command is called in logs
     */
    open val commandName: String
        get() = javaClass.simpleName

    override fun getName(): String = commandName
}
