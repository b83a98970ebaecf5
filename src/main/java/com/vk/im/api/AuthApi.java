package com.vk.im.api;

/**
 * Gives the API client the signed-in user's access token
 */
public interface AuthApi {
    String getAccessToken();
}
