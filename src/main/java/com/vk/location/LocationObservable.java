/*
 * Streams fused location updates from Google Play services into an RxJava emitter, as a
 * GoogleLocationBase subclass. startUpdates wraps the emitter in a LocationForwarder, keeps it in
 * the listener field and registers it with the stored LocationRequest. stopUpdates later
 * unregisters that same listener. The two calls share that field, so stopping relies on an earlier
 * start.
 */
package com.vk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.reactivex.ObservableEmitter;

public final class LocationObservable extends GoogleLocationBase<Location> {
   public static final LocationObservable.Companion factory = new LocationObservable.Companion((byte) 0);
   private LocationListener listener;
   /**
    * Settings for the updates, fixed at construction and reused by every startUpdates call.
    */
   private final LocationRequest request;

   public LocationObservable(Context context, LocationRequest request) {
      super(context);
      this.request = request;
   }

   public LocationObservable(Context context, LocationRequest request, byte marker) {
      this(context, request);
   }

   @Override
   protected final void stopUpdates(GoogleApiClient client) {
      // Updates are removed only while the client is connected; on a disconnected client nothing
      // is unregistered.
      if(client.isConnected()) {
         LocationServices.FusedLocationApi.removeLocationUpdates(client, this.listener);
      }

   }

   @Override
   @SuppressLint("MissingPermission")
   protected final void startUpdates(GoogleApiClient client, ObservableEmitter<? super Location> emitter) {
      // The listener is kept so stopUpdates can remove this exact instance; a second start
      // overwrites the field, and only the latest listener can be removed afterwards.
      this.listener = (LocationListener)(new LocationObservable.LocationForwarder(emitter));
      // Lint's permission check is suppressed on this method, so nothing here checks location
      // permission before requesting updates.
      LocationServices.FusedLocationApi.requestLocationUpdates(client, this.request, this.listener);
   }

   // Passes location updates on to the emitter while it is still active.
   private static final class LocationForwarder implements LocationListener {
      private final ObservableEmitter<? super Location> emitter;

      public LocationForwarder(ObservableEmitter<? super Location> emitter) {
         this.emitter = emitter;
      }

      @Override
      public final void onLocationChanged(Location location) {
         // Forwards only while the subscriber is there; otherwise the location is dropped.
         if(!this.emitter.isDisposed()) {
            this.emitter.onNext(location);
         }

      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}
