package com.renrero.next.data.purchases;

/**
 * An item that the app's store sells, as the API layer keeps it.
 */
public interface PurchaseItem {
}
