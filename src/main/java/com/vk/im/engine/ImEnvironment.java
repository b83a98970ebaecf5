package com.vk.im.engine;

/**
 * The started engine as its background tasks see it
 */
public interface ImEnvironment extends ImEngine2 {
}
