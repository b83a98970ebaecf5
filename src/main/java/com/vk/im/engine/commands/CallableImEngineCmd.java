/*
 * Wraps any Callable as an engine command. execute ignores the engine, runs the callable and lets
 * any exception it throws propagate, while getName reports the name given at construction.
 */
package com.vk.im.engine.commands;

import com.vk.im.engine.ImEngine2;

import java.util.concurrent.Callable;

public final class CallableImEngineCmd<T> extends Command<T> {
    private final Callable<T> callable;
    private final String name;

    public CallableImEngineCmd(Callable<T> callable, String msg) {
        this.callable = callable;
        this.name = msg;
    }

    @Override
    public final T execute(ImEngine2 env) throws Exception {
        return callable.call();
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Two wrappers are equal when their callables are equal; any other argument is compared to the
     * callable as null.
     */
    @Override
    public final boolean equals(Object other) {
        return callable.equals(other instanceof CallableImEngineCmd
                ? ((CallableImEngineCmd) other).callable
                : null);
    }

    @Override
    public final int hashCode() {
        return callable.hashCode();
    }

    @Override
    public final String toString() {
        return "CallableImEngineCmd";
    }
}
