package com.vk.im.engine.internal.api_commands;

/**
 * What the engine's API commands share
 */
public final class ApiCommands {

    private ApiCommands() {
    }

    /**
     * The user fields that the engine's user parser reads
     */
    public static String getFields() {
        return "sex,online,photo_50,photo_100,photo_200,domain,verified,friend_status,first_name_acc,last_name_acc";
    }
}
