/*
 * Holds one instance of each known background task serializer and finds it either by task class or
 * by serializer id string. Both maps are filled once in the constructor and nothing here changes
 * them afterwards. A lookup that finds nothing throws ImEngineException instead of returning null.
 */
package com.vk.im.engine.internal.bg_tasks;

import android.support.annotation.NonNull;

import com.vk.im.engine.exceptions.ImEngineException;
import com.vk.im.engine.internal.bg_tasks.serializers.DialogsNotificationsChangeSerializer;
import com.vk.im.engine.internal.bg_tasks.serializers.GroupsMsgReceiveSerializer;
import com.vk.im.engine.internal.bg_tasks.serializers.MarkAsReadChangeSerializer;
import com.vk.im.engine.internal.bg_tasks.serializers.MsgSendSerializer;
import com.vk.im.engine.internal.bg_tasks.serializers.MsgSendUncheckedSerializer;
import com.vk.im.engine.internal.bg_tasks.serializers.RegisterDeviceSerializer;

import java.util.HashMap;
import java.util.Map;

final class SerializerRegistry {

    @NonNull
    private final Map<String, BgTaskSerializer<?>> serializersById = new HashMap<>();
    @NonNull
    private final Map<Class<?>, BgTaskSerializer<?>> serializersByClass = new HashMap<>();

    /**
     * Order matters only for duplicates. A later serializer with the same id or the same task
     * class silently replaces the earlier entry in that map.
     */
    public SerializerRegistry() {
        register(new DialogsNotificationsChangeSerializer());
        register(new GroupsMsgReceiveSerializer());
        register(new MsgSendSerializer());
        register(new MsgSendUncheckedSerializer());
        register(new MarkAsReadChangeSerializer());
        register(new RegisterDeviceSerializer());
    }

    private void register(@NonNull BgTaskSerializer<?> serializer) {
        serializersById.put(serializer.getSerializerId(), serializer);
        serializersByClass.put(serializer.getTaskClass(), serializer);
    }

    @NonNull
    public final <T extends BgTask> BgTaskSerializer<T> getByClass(@NonNull Class<T> klass)
            throws ImEngineException {
        // The unchecked cast holds because register stores each serializer under its own task
        // class, so the entry for klass works on T. Lookup uses the exact class, so a subclass of
        // a registered task class finds nothing and throws.
        BgTaskSerializer<T> result = (BgTaskSerializer<T>) serializersByClass.get(klass);
        if (result == null) {
            throw new ImEngineException("No serializer for bg task. Task will be ignored. Task: " +
                    klass);
        }
        return result;
    }

    @NonNull
    public final BgTaskSerializer<?> getById(@NonNull String serializerId) throws ImEngineException {
        BgTaskSerializer<?> result = serializersById.get(serializerId);
        if (result == null) {
            throw new ImEngineException("No serializer for bg task. Task will be ignored. " +
                    "Serializer id: " + serializerId);
        }
        return result;
    }

}
