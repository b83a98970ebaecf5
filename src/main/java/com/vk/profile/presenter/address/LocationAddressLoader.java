/*
 * Loads a community's address near the device's last known location and passes it to a map view
 * holder. A profile of page type 35 with at least one address starts a load. The location is
 * stored, a full-address request sized by the count provider is made for it, and the first
 * returned address is stored before the holder, if still reachable, is rebound. The activity and
 * count are read from providers at call time and the holder through a weak reference. The running
 * subscription is kept so reset and cancel can dispose it.
 */
package com.vk.profile.presenter.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;

import com.vk.api.groups.GetFullAddress;
import com.vk.dto.profile.Address;
import com.vk.location.LocationHelper;
import com.vk.profile.adapter.items.MapItem;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.data.VKList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;

@SuppressLint("MissingPermission")
public final class LocationAddressLoader {
    /**
     * Invoked each time an activity is needed; a null result skips the load entirely.
     */
    private final Function0<Activity> activityProvider;
    private Address address;
    private final Function0<Integer> countProvider;
    private Disposable disposable;
    private boolean loading;
    private Location location;
    /**
     * Held weakly, so a holder that has been collected is simply not rebound.
     */
    private WeakReference<MapItem.MapViewHolder> listenerRef;

    public LocationAddressLoader(Function0<? extends Activity> activityProvider, Function0<Integer> countProvider) {
        this.activityProvider = (Function0<Activity>)activityProvider;
        this.countProvider = countProvider;
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    public final void setAddress(Address address) {
        this.address = address;
    }

    public final void onProfileChanged(CommunityProfile profile) {
        // Loads only when no address is stored and no subscription is held, so repeated profile
        // updates do not start duplicate requests.
        if(profile.pageType == 35 && profile.addressesCount > 0 && this.address == null && this.disposable == null) {
            this.loadAddress();
        }

    }

    public final void setDisposable(Disposable disposable) {
        this.disposable = null;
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
        return this.activityProvider.invoke();
    }

    public final void onProfileReset(CommunityProfile profile) {
        // Unlike onProfileChanged, this drops the stored address and disposes any running request
        // before loading again, forcing a fresh lookup.
        if(profile.pageType == 35 && profile.addressesCount > 0) {
            this.address = null;
            Disposable current = this.disposable;
            if(current != null) {
                current.dispose();
            }

            this.disposable = null;
            this.loadAddress();
        }

    }

    public final int getCount() {
        return this.countProvider.invoke().intValue();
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

    public final void cancel() {
        Disposable current = this.disposable;
        if(current != null) {
            current.dispose();
        }

        this.disposable = null;
    }

    // Takes the last known location, then requests the full address for it
    private final void loadAddress() {
        Activity activity = this.getActivity();
        if(activity != null) {
            // The subscription stays stored after success, so onProfileChanged starts no further
            // load until onProfileReset or cancel runs.
            this.disposable = LocationHelper.getLastKnownLocationRx(activity)
                    .doOnNext(new Consumer() {
                        @Override
                        public final void accept(Object o) {
                            Location location = (Location) o;
                            LocationAddressLoader.this.setLocation(location);
                        }
                    })
                    .flatMap(new Function() {
                        @Override
                        public final Object apply(Object o) {
                            Location location = (Location) o;
                            // Uses the count from the provider and the location saved by the
                            // doOnNext step, which ran just before for the same emission.
                            return new GetFullAddress(LocationAddressLoader.this.getCount())
                                    .withLocation(LocationAddressLoader.this.getLocation()).observe(null);
                        }
                    })
                    .subscribe(new Consumer() {
                        @Override
                        public final void accept(Object o) {
                            VKList list = (VKList) o;
                            // Only the first address of the result is kept.
                            LocationAddressLoader.this.setAddress((Address) list.get(0));
                            // The holder is rebound only if it is still reachable; otherwise the
                            // stored address waits for the holder's next bind.
                            WeakReference<MapItem.MapViewHolder> reference = LocationAddressLoader.this.getListener();
                            if (reference != null) {
                                MapItem.MapViewHolder holder = reference.get();
                                if (holder != null) {
                                    holder.rebind();
                                    return;
                                }
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public final void accept(Object o) {
                            Throwable error = (Throwable) o;
                            // Clears the stored subscription so a later profile change can start a
                            // new load.
                            LocationAddressLoader.this.setDisposable(null);
                            error.printStackTrace();
                        }
                    });
        }

    }
}
