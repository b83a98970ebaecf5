/*
 * Base class that pairs one background task class with a string id and converts tasks of that
 * class to and from a string, which the shown subclasses build as JSON. Subclasses supply only the
 * two conversion hooks.
 */
package com.vk.im.engine.internal.bg_tasks;

import android.support.annotation.NonNull;

public abstract class BgTaskSerializer<T extends BgTask> {

    @NonNull
    private final Class<T> taskClass;
    @NonNull
    private final String serializerId;

    public BgTaskSerializer(@NonNull Class<T> taskClass, @NonNull String serializerId) {
        this.taskClass = taskClass;
        this.serializerId = serializerId;
    }

    protected abstract T doDeserialize(String json) throws Exception;

    @NonNull
    protected abstract String doSerialize(T task) throws Exception;

    /**
     * The public entry points only delegate to the subclass hooks. Being final, they give every
     * serializer the same call path, and any exception from a hook propagates unchanged.
     */
    public final T deserialize(String json) throws Exception {
        return doDeserialize(json);
    }

    @NonNull
    public final String serialize(T task) throws Exception {
        return doSerialize(task);
    }

    public final String getSerializerId() {
        return serializerId;
    }

    public final Class<T> getTaskClass() {
        return taskClass;
    }
}
