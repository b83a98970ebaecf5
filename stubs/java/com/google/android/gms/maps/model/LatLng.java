package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps' point on the map (the registry refuses play-services-maps): a latitude and a
 * longitude in degrees, as the map helpers and the app's address items hand them on.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
