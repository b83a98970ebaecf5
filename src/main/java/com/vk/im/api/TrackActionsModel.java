package com.vk.im.api;

/**
 * The music actions that the API client's answers report to (set by the app's API layer at start).
 */
public interface TrackActionsModel {
}
