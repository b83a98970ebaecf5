package com.vk.im.engine;

import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.internal.EventBus;
import com.vk.im.engine.internal.storage.StorageManager;

import java.util.concurrent.Future;

/**
 * A started engine as its commands see it: its config, its storage and its event bus
 */
public interface ImEngine2 {

    EngineConfig getConfig();

    StorageManager getStorage();

    EventBus getEventBus();

    /**
     * Runs another command from inside a running one, on the calling thread
     */
    <V> V runCommand(Object changer, Command2<V> command) throws Exception;

    <V> Future<V> submit(Command2<V> command);
}
