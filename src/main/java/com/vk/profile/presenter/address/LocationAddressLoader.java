package com.vk.profile.presenter.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.api.groups.GetFullAddress;
import com.vk.dto.profile.Address;
import com.vk.location.LocationHelper;
import com.vk.profile.adapter.items.MapItem;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.data.VKList;

import io.reactivex.b.g;
import io.reactivex.b.h;
import io.reactivex.disposables.b;

import java.lang.ref.WeakReference;

import kotlin.jvm.a.a_2;

/**
 * Loads an address for a type-35 community from the device's last known location. A non-null
 * disposable blocks a new load in onProfileChanged.
 */
@SuppressLint("MissingPermission")
public final class LocationAddressLoader {
    private final a_2<Activity> activityProvider;
    private Address address;
    private final a_2<Integer> countProvider;
    private b disposable;
    private boolean loading;
    private Location location;
    /**
     * The holder is held weakly, so the loader does not keep it reachable.
     */
    private WeakReference<MapItem.MapViewHolder> listenerRef;

    public LocationAddressLoader(a_2<? extends Activity> activityProvider, a_2<Integer> countProvider) {
        this.activityProvider = (a_2<Activity>)activityProvider;
        this.countProvider = countProvider;
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    public final void setAddress(Address address) {
        this.address = address;
    }

    public final void onProfileChanged(CommunityProfile profile) {
        // Loads at most once. It is skipped when an address is already known or a request is still
        // held in disposable.
        if(profile.pageType == 35 && profile.addressesCount > 0 && this.address == null && this.disposable == null) {
            this.loadAddress();
        }

    }

    public final void setDisposable(b disposable) {
        b none = null;
        this.disposable = none;
    }

    public final void setListener(WeakReference<MapItem.MapViewHolder> listener) {
       this.listenerRef = listener;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final Activity getActivity() {
        return this.activityProvider.a();
    }

    public final void onProfileReset(CommunityProfile profile) {
        // Unlike onProfileChanged, this drops the current address and disposes any pending request
        // before loading again.
        if(profile.pageType == 35 && profile.addressesCount > 0) {
            this.address = null;
            b current = this.disposable;
            if(current != null) {
                current.d();
            }

            b none = null;
            this.disposable = none;
            this.loadAddress();
        }

    }

    public final int getCount() {
        // This value is passed as the count to GetFullAddress.
        return ((Number)this.countProvider.a()).intValue();
    }

    public final Location getLocation() {
        return this.location;
    }

    public final WeakReference<MapItem.MapViewHolder> getListener() {
        return this.listenerRef;
    }

    public final Address getAddress() {
        return this.address;
    }

    /**
     * Disposes the pending request and clears the reference, so a later onProfileChanged can start
     * a new load.
     */
    public final void cancel() {
        b current = this.disposable;
        if(current != null) {
            current.d();
        }

        b none = null;
        this.disposable = none;
    }

    // Takes the last known location, then requests the full address for it
    private final void loadAddress() {
        Activity activity = this.getActivity();
        // Without an activity, nothing is requested.
        if(activity != null) {
            this.disposable = LocationHelper.getLastKnownLocationRx((Context)activity)
                    .c((g)(new g() {
                        @Override
                        public final void a(Object o) {
                            Location location = (Location) o;
                            // The location is stored first, because the next step reads it back
                            // through getLocation instead of its own argument.
                            LocationAddressLoader.this.setLocation(location);
                        }
                    }))
                    .b((h)(new h() {
                        @Override
                        public final Object a(Object o) {
                            Location location = (Location) o;
                            return ApiRequest.toObservable((ApiRequest) new GetFullAddress(LocationAddressLoader.this.getCount())
                                    .withLocation(LocationAddressLoader.this.getLocation()).build(),
                                    (ApiCallback2) null, 1, (Object) null);
                        }
                    }))
                    .a((g)(new g() {
                        @Override
                        public final void a(Object o) {
                            VKList list = (VKList) o;
                            // Only the first returned address is kept.
                            LocationAddressLoader.this.setAddress((Address) list.get(0));
                            // If the holder has been collected, the address is still stored and
                            // available through getAddress.
                            WeakReference<MapItem.MapViewHolder> reference = LocationAddressLoader.this.getListener();
                            if (reference != null) {
                                MapItem.MapViewHolder holder = reference.get();
                                if (holder != null) {
                                    holder.onAddressLoaded();
                                    return;
                                }
                            }
                        }
                    }), (g)(new g() {
                        @Override
                        public final void a(Object o) {
                            Throwable error = (Throwable) o;
                            // Clearing disposable lets a later onProfileChanged try again.
                            LocationAddressLoader.this.setDisposable((b) null);
                            error.printStackTrace();
                        }
                    }));
        }

    }
}
