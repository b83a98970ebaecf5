package com.my.target;

import android.support.annotation.NonNull;

/**
 * A stat made of a <b>type</b>, which names the kind of stat, and its <b>data</b>.
 */
public class Stat {

    /**
     * Both fields are fixed at construction.
     */
    @NonNull
    private final String data;
    @NonNull
    private final String type;

    @NonNull
    public static Stat of(@NonNull String type, @NonNull String data) {
        return new Stat(type, data);
    }

    /**
     * Stat does not override equals or hashCode, so the sets in Stats tell stats apart by instance
     * only.
     */
    protected Stat(@NonNull String type, @NonNull String data) {
        this.type = type;
        this.data = data;
    }

    @NonNull
    public final String getType() {
        return this.type;
    }

    @NonNull
    public final String getData() {
        return this.data;
    }
}
