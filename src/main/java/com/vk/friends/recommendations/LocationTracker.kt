/*
 * A process-wide singleton that obtains the device location, loads nearby users for it and hands
 * the result to registered LocationCallback listeners. The first addListener starts location
 * updates, using the Play services fused provider when available and otherwise the platform
 * network and gps providers. Removing the last listener stops the updates and clears lastLocation.
 * Only the first fix after a start triggers a nearby request. After each response the request is
 * repeated from lastLocation, after 2 s on success or 5 s on failure, for as long as any listener
 * remains.
 */
package com.vk.friends.recommendations

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.htc.htc600.htc600for4pda.generatE
import com.vk.analytics.eventtracking.VkTracker
import com.vk.api.users.UsersGetNearby
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.ViewUtils
import com.renrero.next.data.Friends
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantReadWriteLock

object LocationTracker : LocationListener, GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener {

    private var apiClient: GoogleApiClient? = null
    /**
     * Null means no fix has arrived since updates started. onLocationChanged relies on this to
     * send only one initial request.
     */
    private var lastLocation: Location? = null
    /**
     * Holds the latest nearby result. It starts empty and is replaced as a whole by the two
     * consumers.
     */
    private var friends: List<RequestUserProfile> = Collections.emptyList()
    /**
     * addListener calls notifyListeners while holding the write lock. That works because
     * ReentrantReadWriteLock lets the thread that holds the write lock also take the read lock.
     */
    private val lock = ReentrantReadWriteLock()
    private val listeners = LinkedList<LocationTracker.LocationCallback>()

    /**
     * Hands the current list to every listener on the calling thread, while the read lock is held.
     */
    private fun notifyListeners() {
        lock.readLock().lock()

        try {
            val iterator = listeners.iterator()

            while (iterator.hasNext()) {
                val listener = iterator.next()
                listener.onFriendsChanged(friends)
            }
        } finally {
            lock.readLock().unlock()
        }
    }

    private fun requestFriendsNearby(location: Location) {
        // Location accuracy, which is a float in meters, is rounded to an Int. Success goes to
        // FriendsLoadConsumer and any error goes to FriendsClearConsumer.
        UsersGetNearby(generatE.MaccID(), generatE.MaccID(), Math.round(location.accuracy), 2, 300, object : UsersGetNearby.FriendsFactory {
            override fun getMutualFriendsText(count: Int): String {
                return AppContextHolder.context.resources.getQuantityString(R.plurals.num_mutual_friends_req, count, count)
            }

            // Builds a fresh list on every call and fills it through Friends.getFriends.
            override fun getFriends(): ArrayList<UserProfile> {
                val peoples = ArrayList<UserProfile>()
                Friends.getFriends(peoples)
                return peoples
            }

            override fun isOnline(profile: RequestUserProfile): Boolean {
                // A profile counts as online only when the field equals exactly 1.
                return profile.online == 1
            }
        }).observe().subscribe(LocationTracker.FriendsLoadConsumer, LocationTracker.FriendsClearConsumer)
    }

    /**
     * Asks each platform provider for updates at most every 10 s and 100 m. Each call has its own
     * try, so a missing provider or a refused permission on one does not stop the other; failures
     * are only logged.
     */
    private fun requestLocationUpdates() {
        val manager = AppContextHolder.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            manager.requestLocationUpdates("network", 10000L, 100.0f, LocationTracker)
        } catch (e: Throwable) {
            L.d(e)
        }

        try {
            manager.requestLocationUpdates("gps", 10000L, 100.0f, LocationTracker)
        } catch (e: Throwable) {
            L.d(e)
        }

    }

    fun addListener(listener: LocationTracker.LocationCallback) {
        this.lock.writeLock().lock()

        try {
            this.listeners.add(listener)
            // The new listener, and every existing one, at once receives the current friends list,
            // even when it is empty.
            this.notifyListeners()
            // A size of 1 means this is the first listener, so tracking starts only here.
            if (this.listeners.size == 1) {
                // The fused provider is used when Play services are
                // available; otherwise the platform providers are used.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppContextHolder.context) == ConnectionResult.SUCCESS) {
                    this.apiClient = GoogleApiClient.Builder(AppContextHolder.context)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener {
                                // fall back to the platform location providers
                                apiClient = null
                                requestLocationUpdates()
                            })
                            .addApi(LocationServices.API).build()
                    this.apiClient!!.connect()
                } else {
                    this.requestLocationUpdates()
                }
            }
        } finally {
            this.lock.writeLock().unlock()
        }

    }

    /**
     * Updates are torn down only when the last listener leaves. Removing a listener that is not
     * registered changes nothing unless the list is already empty.
     */
    fun removeListener(listener: LocationTracker.LocationCallback) {
        this.lock.writeLock().lock()
        try {
            this.listeners.remove(listener)
            if (this.listeners.isEmpty()) {
                try {
                    // Clearing the fix means the next start sends a fresh first request, and any
                    // delayed refresh still pending finds null and stops.
                    this.lastLocation = null
                    if (this.apiClient != null) {
                        if (this.apiClient!!.isConnected) {
                            // Updates are removed only from a connected client, but the client is
                            // disconnected in either case.
                            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, LocationTracker as com.google.android.gms.location.LocationListener)
                        }
                        this.apiClient!!.disconnect()
                        this.apiClient = null
                    } else {
                        val manager = AppContextHolder.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        manager.removeUpdates(LocationTracker)
                    }
                } catch (e: Exception) {
                    L.d(e)
                }
            }
        } finally {
            this.lock.writeLock().unlock()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        try {
            // Without fine location permission the fused path requests nothing, and this path does
            // not fall back to the platform providers.
            if (!ContextUtils.hasPermission(AppContextHolder.context, "android.permission.ACCESS_FINE_LOCATION")) {
                return
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY), LocationTracker as com.google.android.gms.location.LocationListener)
        } catch (e: Throwable) {
            VkTracker.logException(e)
        }

    }

    override fun onConnectionSuspended(cause: Int) {}

    override fun onLocationChanged(location: Location) {
        if (location != null) {
            // Later fixes only replace lastLocation. The delayed refreshes in the consumers read
            // it from there.
            val isFirst = this.lastLocation == null
            this.lastLocation = location
            if (isFirst) {
                this.requestFriendsNearby(location)
            }
        }
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    interface LocationCallback {
        fun onFriendsChanged(friends: List<RequestUserProfile>)
    }

    /**
     * On success this stores the result, notifies the listeners and schedules a refresh after 2 s.
     */
    internal object FriendsLoadConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            val users = t as VKList<*>
            friends = users as List<RequestUserProfile>
            notifyListeners()
            ViewUtils.postDelayed(Runnable {
                // refresh while someone is still listening
                val location = lastLocation
                // Both conditions are checked when the runnable runs, so the refresh loop ends
                // once the last listener is removed and lastLocation is cleared.
                if (!listeners.isEmpty() && location != null) {
                    requestFriendsNearby(location)
                }
            }, 2000L)
        }
    }

    /**
     * On failure the list is emptied so listeners drop stale results, and a retry is scheduled
     * after 5 s.
     */
    internal object FriendsClearConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            friends = Collections.emptyList()
            notifyListeners()
            ViewUtils.postDelayed(Runnable {
                // retry while someone is still listening
                val location = lastLocation
                if (!listeners.isEmpty() && location != null) {
                    requestFriendsNearby(location)
                }
            }, 5000L)
        }
    }

}
