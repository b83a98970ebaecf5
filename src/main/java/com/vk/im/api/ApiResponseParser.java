package com.vk.im.api;

import com.vk.im.api.exceptions.VKApiException;

/**
 * Makes the result of an API call from the "response" part of the server's answer
 */
public interface ApiResponseParser<T> {
    T parseResponse(String response) throws VKApiException;
}
