package com.renrero.next.live.api.models;

/**
 * Posted on the live EventBus when a donation's add button is tapped on a gift: the gift sheet opens.
 */
public final class GiftTapEvent {
    public static GiftTapEvent create() {
        return new GiftTapEvent();
    }
}
