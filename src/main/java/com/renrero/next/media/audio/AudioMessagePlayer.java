/*
 * Binds to the audio message playback service through the inherited connector and forwards
 * listener registrations to it. While getService returns null, adds and removes are held in two
 * sets instead. onServiceConnected replays them against the service and then empties both sets.
 * Start and bind use the same explicit intent for the service class.
 */
package com.renrero.next.media.audio;

import android.content.Intent;

import com.renrero.next.AudioMessagePlayerService;
import com.renrero.next.audio.utils.ServiceConnector;

import java.util.HashSet;
import java.util.Set;

public final class AudioMessagePlayer extends ServiceConnector<AudioMessagePlayerService> {
    // Listener changes requested before the service is connected, replayed on connection
    private final Set<AudioMessageListener> pendingAdds  = new HashSet<>();
    private final Set<AudioMessageListener> pendingRemoves = new HashSet<>();

    private boolean started;

    public AudioMessagePlayer(ServiceConnectorListener serviceConnectorListener) {
        super(serviceConnectorListener);
    }

    @Override
    protected final Intent createStartIntent() {
        return new Intent(getContext(), AudioMessagePlayerService.class);
    }

    @Override
    protected final Intent createBindIntent() {
        return new Intent(getContext(), AudioMessagePlayerService.class);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected final void onServiceConnected() {
        for (AudioMessageListener addListener : pendingAdds)
            addListener(addListener);

        // A listener is queued in at most one set, the one of its last change while unbound.
        for (AudioMessageListener removeListener : pendingRemoves)
            removeListener(removeListener);

        // Both sets are emptied only after both replay loops have run, so each queued change is
        // applied once.
        pendingAdds.clear();
        pendingRemoves.clear();
    }

    @Override
    protected final void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    public final void addListener(AudioMessageListener audioMessageListener) {
        AudioMessagePlayerService service = getService();

        if (service == null) {
            // Dropping the listener from the other set first keeps it in at most one queue. For
            // example, removeListener(L) then addListener(L) while unbound leaves L only in
            // pendingAdds, so the later add cancels the queued removal.
            pendingRemoves.remove(audioMessageListener);
            pendingAdds.add(audioMessageListener);
        } else {
            // Once bound, the call goes straight to the service and nothing is queued.
            service.addListener(audioMessageListener);
        }
    }

    public final void removeListener(AudioMessageListener audioMessageListener) {
        AudioMessagePlayerService service = getService();

        if (service == null) {
            // Mirror of addListener: a remove after a queued add drops that add and queues the
            // removal instead.
            pendingAdds.remove(audioMessageListener);
            pendingRemoves.add(audioMessageListener);
        } else {
            service.removeListener(audioMessageListener);
        }
    }
}
