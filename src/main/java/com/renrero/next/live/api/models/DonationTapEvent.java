package com.renrero.next.live.api.models;

/**
 * Posted on the live EventBus when a donation's add button is tapped: the donation screen opens.
 */
public final class DonationTapEvent {
    public static DonationTapEvent create() {
        return new DonationTapEvent();
    }
}
