package com.renrero.next.live.api.models;

/**
 * Posted on the live EventBus to hide the list of recommended broadcasts.
 */
public final class HideRecommendedEvent {
}
