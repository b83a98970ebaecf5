package com.renrero.next.data;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Stand-in for the app store's billing, which is not part of this build: nothing can be bought in
 * the app, so a purchase always comes back failed and unpaid, and the account holds no purchase
 * of its own.
 */
public final class PurchasesManager<T> {

    /**
     * Told how a purchase ended.
     */
    public interface PurchaseCallback<T> {
        void onPurchaseSucceeded(T item);

        void onPurchaseFailed(T item);
    }

    /**
     * Told the store's price of an item, or why there is none.
     */
    public abstract static class PriceCallback {
        public abstract void onPriceFailed(int code);

        public abstract void onPriceResolved(SubscriptionOptions.PurchaseItem item);
    }

    /** The store's answer when billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    public PurchasesManager(Activity activity) {
    }

    public PurchasesManager(Fragment fragment) {
    }

    /**
     * Whether the app can buy anything through the store: never here.
     */
    public static boolean canPurchase() {
        return false;
    }

    /**
     * Whether this device can pay in the app: not here.
     */
    public static boolean isInAppAvailable() {
        return canPurchase();
    }

    /**
     * Asks the store for the prices of the items, keyed by their store ids; no store answers here.
     */
    public static void requestPrices(Map<String, SubscriptionOptions.PurchaseItem> items, PriceCallback callback) {
        callback.onPriceFailed(BILLING_UNAVAILABLE);
    }

    public static boolean hasPurchases() {
        return false;
    }

    public void purchase(T item, PurchaseCallback<T> callback) {
        if (callback != null)
            callback.onPurchaseFailed(item);
    }

    /**
     * A purchase that shows nothing on its own; it fails unpaid like any other here.
     */
    public void purchaseQuietly(T item, PurchaseCallback<T> callback) {
        callback.onPurchaseFailed(item);
    }

    /**
     * The store's answer to a purchase screen; none is ever opened here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
}
