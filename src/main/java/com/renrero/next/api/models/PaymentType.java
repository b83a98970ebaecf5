/*
 * Maps lowercase server keys to payment kinds.
 */
package com.renrero.next.api.models;

import android.support.annotation.Nullable;

public enum PaymentType {
    Balance, Inapp, Subs;

    @Nullable
    public static PaymentType fromKey(@Nullable String key) {
        if (key != null)
            switch (key) {
                case "balance":
                    return Balance;
                case "inapp":
                    return Inapp;
                case "subs":
                    return Subs;
            }

        return null;
    }
}
