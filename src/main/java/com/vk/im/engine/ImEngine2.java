package com.vk.im.engine;

import com.vk.im.engine.internal.bg_tasks.BgTaskManager;
import com.vk.im.api.ApiCallContext;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.internal.ChangeNotifier;
import com.vk.im.engine.internal.EventBus;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.typing.TypingManager;
import com.vk.im.engine.models.credentials.UserCredentials;

import java.util.concurrent.Future;

/**
 * A started engine as its commands see it: its config, its storage, its API client and its event bus
 */
public interface ImEngine2 {

    EngineConfig getConfig();

    BgTaskManager getBgTaskManager();

    StorageManager getStorage();

    /**
     * The same storage as {@link #getStorage()}
     */
    StorageManager getStorageManager();

    EventBus getEventBus();

    ApiCallContext getApiContext();

    /**
     * The same client as {@link #getApiContext()}
     */
    ApiCallContext getApiManager();

    ChangeNotifier getChangeNotifier();

    /**
     * The same notifier as {@link #getChangeNotifier()}
     */
    ChangeNotifier getEventNotifier();

    /**
     * How long, in ms, a stored entity stays up to date
     */
    long getCacheLifetime();

    /**
     * Runs another command from inside a running one, on the calling thread
     */
    <V> V submitCommandDirect(Object changer, Command2<V> command) throws Exception;

    /**
     * The same as {@link #submitCommandDirect}
     */
    <V> V runCommand(Object changer, Command2<V> command) throws Exception;

    /**
     * The same as {@link #submitCommandDirect}
     */
    <V> V submit(Object changer, Command2<V> command) throws Exception;

    <V> Future<V> submit(Command2<V> command);

    /**
     * Tells the engine's listeners of the event
     */
    void post(Object changer, EngineEvent event);

    /**
     * The same as {@link #post}
     */
    void emitEvent(Object changer, EngineEvent event);

    /**
     * The signed-in account
     */
    UserCredentials getAccount();

    /**
     * The signed-in account's user id
     */
    int getUserId();

    /**
     * Who is composing in which dialog
     */
    TypingManager getComposingManager();
}
