/*
 * Gets device locations as RxJava streams or direct calls. A fresh fix uses a one-shot fused
 * request when Play services are usable, otherwise a one-shot network-provider request.
 * getLocation allows three seconds before falling back to the last known location, which tries the
 * fused client and then the network provider. Streams work on io and deliver on the main thread,
 * and a failed last-known lookup becomes the noLocation sentinel instead of an error.
 */
package com.vk.location

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.renrero.next.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object LocationHelper {
    /**
     * Use this location as null.
     */
    @JvmStatic
    val noLocation = Location("NO_LOCATION")


    /**
     * Value will be emitted on UI thread
     */
    @JvmStatic
    fun getLastKnownLocationRx(context: Context): Observable<Location> {
        // A null result is thrown so that onErrorReturnItem swaps it for noLocation; the blocking
        // lookup runs on io.
        return Observable.fromCallable(Callable { getLastKnownLocation(context) ?: throw Exception("Can't get location") }).onErrorReturnItem(noLocation).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }


    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        // Stays off when the setting is missing, so such devices count as location disabled.
        var locationMode = Settings.Secure.LOCATION_MODE_OFF
        try {
            locationMode = android.provider.Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
        } catch (ignored: Settings.SettingNotFoundException) {

        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun showLocationDisabledDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.location_disabled_title)
                .setMessage(R.string.location_disabled)

        builder.setPositiveButton(R.string.open_settings) { _, _ -> context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }

        // The cancel button has no listener and only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null).show()
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    private fun getLastKnownNetworkLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager?.let {
            // A SecurityException from a missing permission yields null instead of propagating.
            try {
                it.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } catch (ignored: SecurityException) {
                null
            }

        }
    }

    @JvmStatic
    private fun getLastFusedLocation(context: Context): Location? {
        val client = GoogleApiClient.Builder(context).addApi(LocationServices.API).build()

        // blockingConnect waits on the calling thread, which is why getLastKnownLocationRx moves
        // this work to io.
        val result = client.blockingConnect()

        if (result.isSuccess) {
            try {
                return LocationServices.FusedLocationApi.getLastLocation(client)
            } catch (ignored: Exception) {
            } finally {
                // Disconnect runs only after a successful connect, whether or not getLastLocation
                // throws; a swallowed exception falls through to null.
                client.disconnect()
            }
        }

        return null
    }

    // The timeout argument is not used; the fresh request always times out after 3 seconds
    fun getLocation(context: Context, timeout: Long): Observable<Location> {
        // Any error, including the timeout, switches to the last-known stream, and that stream
        // ends in noLocation rather than an error.
        return getLocationFresh(context)
                .timeout(3, TimeUnit.SECONDS)
                .onErrorResumeNext(getLastKnownLocationRx(context))
    }

    fun getLocationFresh(context: Context?): Observable<Location> {


        // Create the LocationRequest object
        val singleLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)


        // Create receiver location request
        val locationRequest = LocationManagerObservable.LocationRequest3().apply {
            provider = LocationManager.NETWORK_PROVIDER
            numUpdates = 1
            minDistance = 10f
            minTime = 1000L
        }


        // A null context gives an error stream, which getLocation turns into the last-known
        // fallback.
        val context0 = context ?: return Observable.error(Exception("Context is null"))

        val observable: Observable<Location> =
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context0) == 0) {
                    var fusedObservable = Observable.create(LocationObservable(context0, singleLocationRequest))
                    val numUpdates = singleLocationRequest.numUpdates
                    // With numUpdates 1 this becomes take(1), so the stream completes after the
                    // first fix.
                    if (numUpdates > 0 && numUpdates < kotlin.Int.MAX_VALUE) {
                        fusedObservable = fusedObservable.take(numUpdates.toLong())
                    }
                    fusedObservable
                } else {
                    val managerObservable = Observable.create(LocationManagerObservable(context0, locationRequest))
                    val numUpdates = locationRequest.numUpdates
                    // numUpdates is 1 here, giving take(1); an out-of-range value produces an
                    // error stream instead.
                    if (numUpdates > 0 && numUpdates < kotlin.Long.MAX_VALUE) managerObservable.take(numUpdates) else Observable.error(Exception("Unexpected numUpdates"))
                }

        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(context: Context): Location? {
        // When location is switched off, neither source is asked.
        return if (isLocationEnabled(context)) {
            var l: Location? = null
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0) {
                l = getLastFusedLocation(context)
            }

            // Falls back to the network provider when Play services are unavailable or the fused
            // client returns nothing.
            l ?: getLastKnownNetworkLocation(context)

        } else {
            null
        }
    }

}
