package com.vk.im.engine.commands;

import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine2;

/**
 * A piece of work that the engine runs on its environment, giving a result of type V
 */
public abstract class Command2<V> {

    @Nullable
    private volatile Object callback;

    public abstract V execute(ImEngine2 env) throws Exception;

    /**
     * What the command is called in logs
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Whoever asked for the command, told of its progress by the jobs that support it
     */
    public final void setCallback(@Nullable Object callback) {
        this.callback = callback;
    }

    @Nullable
    public final Object getCallback() {
        return callback;
    }
}
