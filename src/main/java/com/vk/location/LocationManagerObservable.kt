/*
 * Turns LocationManager callbacks into an RxJava stream: subscribe asks for updates as a
 * LocationRequest3 describes, emits each location, completes after numUpdates of them, and removes
 * the listener on cancel or completion.
 */
package com.vk.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Location updates from the system's location manager (where Google Play services are missing), as the request
 * asks for them; they stop when the subscriber goes away.
 */
class LocationManagerObservable(private val context: Context, private val request: LocationRequest3) : ObservableOnSubscribe<Location> {

    class LocationRequest3 {
        var provider: String = LocationManager.NETWORK_PROVIDER
        /**
         * 1 completes after the first fix; 0 or less still lets one location through before
         * completing.
         */
        var numUpdates: Long = Long.MAX_VALUE
        var minDistance = 0f
        /**
         * Minimum milliseconds and metres between updates, passed straight to the manager; 0 asks
         * for every change.
         */
        var minTime = 0L
    }

    @SuppressLint("MissingPermission")
    override fun subscribe(emitter: ObservableEmitter<Location>) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = object : LocationListener {
            private var count = 0L

            override fun onLocationChanged(location: Location) {
                emitter.onNext(location)
                if (++count >= request.numUpdates) emitter.onComplete()
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }
        // Callbacks run on the main looper whatever thread subscribes.
        manager.requestLocationUpdates(request.provider, request.minTime, request.minDistance, listener, Looper.getMainLooper())
        emitter.setCancellable { manager.removeUpdates(listener) }
    }
}
