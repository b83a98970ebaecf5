/*
 * Runs subscription purchases through one lazily created PurchasesManager and routes activity
 * results back to it. A caller registers the helper with its context; if that context is a
 * NavigationHost, results arrive in onActivityResult and go to handleActivityResult. purchase
 * relays the manager's outcome to the caller's callback and, after success, calls logOut.
 * purchaseQuietly uses callbacks that do nothing.
 */
package com.renrero.next.fragments.money;

import android.content.Context;
import android.content.Intent;

import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;
import com.renrero.next.NetworkStateReceiver;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.PurchasesManager;
import com.renrero.next.data.SubscriptionOptions;

public final class PurchaseHelper<D extends SubscriptionOptions.PurchaseItem> implements NavigationSurface, PurchasesManager.PurchaseCallback {
    /**
     * Stays null until the first purchase, so results that arrive before one are dropped in
     * onActivityResult.
     */
    private PurchasesManager<D> purchasesManager;

    /**
     * The manager is built with the first fragment passed in; later calls reuse it even if they
     * pass a different fragment.
     */
    private PurchasesManager<D> getPurchasesManager(BaseFragment2 callback) {
        if (purchasesManager == null) {
            purchasesManager = new PurchasesManager<>(callback);
        }
        return purchasesManager;
    }

    /**
     * Refreshes NetworkStateReceiver, then applies update(true) on the current AuthManager.
     */
    public static void logOut() {
        NetworkStateReceiver.refresh();
        AuthManager.getCurrent().update(true).apply();
    }

    public final void register(Context context) {
        // Contexts that are not a NavigationHost, or null, are ignored, so no results reach this
        // helper.
        if (context instanceof NavigationHost) {
            ((NavigationHost) context).addActivityResultListener(this);
        }
    }

    public final void purchaseQuietly(BaseFragment2 baseFragment2, D purchaseItem) {
        getPurchasesManager(baseFragment2).purchaseQuietly(purchaseItem, new PurchasesManager.PurchaseCallback<D>() {
            @Override
            public final void onPurchaseSucceeded(D d) {
            }

            @Override
            public final void onPurchaseFailed(D d) {
            }
        });
    }

    public final void purchase(BaseFragment2 baseFragment2, D purchaseItem, final PurchasesManager.PurchaseCallback<D> callback) {
        getPurchasesManager(baseFragment2).purchase(purchaseItem, new PurchasesManager.PurchaseCallback<D>() {
            @Override
            public final void onPurchaseFailed(D d) {
                callback.onPurchaseFailed(d);
            }

            @Override
            public final void onPurchaseSucceeded(D d) {
                // The caller is told first, then logOut runs, so the caller's success handler sees
                // the state from before that refresh.
                callback.onPurchaseSucceeded(d);
                PurchaseHelper.logOut();
            }
        });
    }

    public final void unregister(Context context) {
        // Must be given a context that was registered, or the listener stays on the host.
        if (context instanceof NavigationHost) {
            ((NavigationHost) context).removeActivityResultListener(this);
        }
    }

    @Override
    public final void onPurchaseFailed(Object o) {
    }

    @Override
    public final void onPurchaseSucceeded(Object o) {
        logOut();
    }

    @Override
    public final void onActivityResult(int i, int resultCode, Intent data) {
        if (purchasesManager != null) {
            purchasesManager.handleActivityResult(i, resultCode, data);
        }
    }
}
