/*
 * Adapts an address to the map clustering library's ClusterItem so addresses can be placed and
 * grouped as markers. The position is built once from the address's latitude and longitude, and
 * the title and snippet come from its title and address text.
 */
package com.vk.profile.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.vk.dto.profile.Address;

public final class AddressClusterItem implements ClusterItem {
    private final Address address;
    private final LatLng position;

    public final LatLng getLatLng() {
        return this.position;
    }

    public final Address getAddress() {
        return this.address;
    }

    @Override
    public final LatLng getPosition() {
        return this.position;
    }

    @Override
    public final String getSnippet() {
        String addressText = this.address.address;

        // Null text becomes the empty string, so marker info never receives null.
        if (addressText == null) {
            addressText = "";
        }

        return addressText;
    }

    @Override
    public final String getTitle() {
        String title = this.address.title;

        if (title == null) {
            title = "";
        }

        return title;
    }

    public AddressClusterItem(Address address) {
        this.address = address;
        this.position = new LatLng(this.address.latitude, this.address.longitude);
    }
}
