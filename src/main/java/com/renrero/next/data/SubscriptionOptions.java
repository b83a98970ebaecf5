package com.renrero.next.data;

/**
 * The store's subscription offers; each one that can be bought is a PurchaseItem.
 */
public final class SubscriptionOptions {

    private SubscriptionOptions() {
    }

    /**
     * An offer that the billing service prices and sells.
     */
    public interface PurchaseItem {
    }
}
