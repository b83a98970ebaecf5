package com.vk.location

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * A source of values from Google Play services: each subscriber gets a client with the given APIs, whose updates
 * start once it connects and stop, with the client disconnected, when the subscriber goes away. A failed
 * connection is the subscriber's error.
 */
abstract class GoogleApiClientBase<T> protected constructor(
        private val context: Context,
        private val apis: Array<Api<*>>
) : ObservableOnSubscribe<T> {

    protected abstract fun startUpdates(client: GoogleApiClient, emitter: ObservableEmitter<in T>)

    protected abstract fun stopUpdates(client: GoogleApiClient)

    override fun subscribe(emitter: ObservableEmitter<T>) {
        val builder = GoogleApiClient.Builder(context)
        @Suppress("UNCHECKED_CAST")
        apis.forEach { builder.addApi(it as Api<Api.ApiOptions.NotRequiredOptions>) }
        lateinit var client: GoogleApiClient
        client = builder.addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
            override fun onConnected(hint: Bundle?) {
                startUpdates(client, emitter)
            }

            override fun onConnectionSuspended(cause: Int) {
            }
        }).addOnConnectionFailedListener {
            emitter.tryOnError(Exception("Google API client connection failed: ${it.errorCode}"))
        }.build()
        emitter.setCancellable {
            stopUpdates(client)
            client.disconnect()
        }
        client.connect()
    }
}
