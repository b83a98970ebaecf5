package com.vk.im.engine.internal.merge;

import com.vk.im.engine.ImEngine2;

/**
 * Stores entities that came from the server into the engine's storage, joined with what it holds
 */
public abstract class MergeTask {
    public abstract Object merge(ImEngine2 env) throws Exception;
}
