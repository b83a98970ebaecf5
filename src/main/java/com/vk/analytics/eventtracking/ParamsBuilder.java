/*
 * Collects analytics parameters in one Android Bundle through chained setters. Each setter writes
 * one fixed key and returns the same builder, so calls can be chained in any order. A repeated
 * setter overwrites the earlier value for its key. The static helpers build the common user and
 * location bundles in a single expression.
 */
package com.vk.analytics.eventtracking;

import android.os.Bundle;

public final class ParamsBuilder {

    public static final Bundle userBundle(int id, String name) {
        return new ParamsBuilder().withUserId(id).withUserName(name).getBundle();
    }

    public static final Bundle locationBundle(boolean tracking) {
        return new ParamsBuilder().withLocationTracking(tracking).getBundle();
    }

    public static final Companion COMPANION = new Companion((byte) 0);

    private final Bundle bundle = new Bundle();

    /**
     * Returns the builder's own Bundle rather than a copy, so setters called afterwards still
     * change the returned object.
     */
    public final Bundle getBundle() {
        return this.bundle;
    }

    public static final class Companion {
        
        private Companion() {}
        
        public Companion(byte b) {
            this();
        }
    }

    public final ParamsBuilder withUserId(int id) {
        this.bundle.putInt("USER_ID", id);
        return this;
    }

    public final ParamsBuilder withUserName(String name) {
        this.bundle.putString("USER_NAME", name);
        return this;
    }

    public final ParamsBuilder withAppsTracking(boolean tracking) {
        this.bundle.putBoolean("APPS_TRACKING_ENABLED", tracking);
        return this;
    }

    public final ParamsBuilder withAge(int age) {
        this.bundle.putInt("AGE", age);
        return this;
    }

    public final ParamsBuilder withLocationTracking(boolean tracking) {
        this.bundle.putBoolean("LOCATION_TRACKING_ENABLED", tracking);
        return this;
    }

    public final ParamsBuilder withGender(boolean male) {
        // Encodes gender as an int: true gives 2 and false gives 1, so no other value is ever
        // written under this key.
        this.bundle.putInt("GENDER", male ? 2 : 1);
        return this;
    }
}
