package com.vk.im.engine.models;

/**
 * How videos are compressed before upload
 */
public interface VideoSettingsProvider {
    String getCompressionValue();
}
