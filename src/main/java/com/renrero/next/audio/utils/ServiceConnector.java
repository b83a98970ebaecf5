/*
 * Starts a service and binds to it in the same process, keeping it between bind() and unbind().
 * start() saves the application context, which the later calls need, so it must come first. The
 * service object arrives in onServiceConnected and is cleared on disconnect or unbind.
 */
package com.renrero.next.audio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

/**
 * Starts a local service and binds to it; while bound, getService() gives the service object itself (its onBind
 * returns a LocalBinder).
 */
public abstract class ServiceConnector<S> {

    public interface ServiceConnectorListener {
        void onConnected();
    }

    /**
     * What a local service returns from onBind.
     */
    public static final class LocalBinder<S> extends Binder {
        private final S service;

        public LocalBinder(S service) {
            this.service = service;
        }

        public S getService() {
            return service;
        }
    }

    private final ServiceConnectorListener listener;
    private Context context;
    private S service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only when the service's onBind returns a LocalBinder, that is, when
            // it runs in this process.
            service = ((LocalBinder<S>) binder).getService();
            ServiceConnector.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceConnector.this.onServiceDisconnected();
        }
    };

    protected ServiceConnector(ServiceConnectorListener listener) {
        this.listener = listener;
    }

    protected abstract Intent createStartIntent();

    protected abstract Intent createBindIntent();

    public final void start(Context context) {
        // The application context keeps the binding from tying up the caller's context.
        this.context = context.getApplicationContext();
        onStart();
    }

    public final void stop() {
        onStop();
    }

    protected void onStart() {
        // Started as well as bound, so the service keeps running after unbind().
        context.startService(createStartIntent());
        bind();
    }

    protected void onStop() {
        unbind();
    }

    protected void bind() {
        // bound records whether bindService succeeded; when it fails, unbind() won't call
        // unbindService.
        bound = context.bindService(createBindIntent(), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (bound) {
            // Cleared before unbinding, so a second unbind() does nothing.
            bound = false;
            context.unbindService(connection);
        }
        // The service is dropped even when the binding never took.
        service = null;
    }

    protected void onServiceConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    protected void onServiceDisconnected() {
        // bound stays true: the binding still exists and the service comes back through
        // onServiceConnected.
        service = null;
    }

    public boolean isBound() {
        return bound;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Null before the first connection, after a disconnect and after unbind.
     */
    public S getService() {
        return service;
    }
}
