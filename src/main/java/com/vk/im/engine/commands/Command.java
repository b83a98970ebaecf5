package com.vk.im.engine.commands;

/**
 * Base of the engine's commands
 */
public abstract class Command<V> extends Command2<V> {
}
