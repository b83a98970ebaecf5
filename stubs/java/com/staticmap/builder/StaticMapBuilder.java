/*
 * Stand-in for the static map library: it builds the address of a map picture centred on a point,
 * from the map service (the target) the app names; it draws and fetches nothing itself.
 */
package com.staticmap.builder;

import android.net.Uri;

public class StaticMapBuilder {
    private String target;
    private double latitude;
    private double longitude;
    private int zoom;

    public StaticMapBuilder target(String target) {
        this.target = target;
        return this;
    }

    public StaticMapBuilder latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public StaticMapBuilder longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public StaticMapBuilder zoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    public String build() {
        return Uri.parse(target).buildUpon().appendQueryParameter("center", latitude + "," + longitude)
                .appendQueryParameter("zoom", String.valueOf(zoom)).build().toString();
    }
}
