/*
 * Binds to PlayerService through ServiceConnector and links the given listener to the service's
 * PlayerController: it is added when the service connects and removed when it disconnects.
 * getController and getSavedTracks return null while no service is connected.
 */
package com.renrero.next.audio.player;

import android.content.Intent;

import com.renrero.next.audio.utils.ServiceConnector;

public final class PlayerServiceConnection extends ServiceConnector<PlayerService> {
    private final PlayerServiceListener listener;
    /**
     * Set after the superclass binds and cleared before it unbinds.
     */
    private boolean bound;

    public PlayerServiceConnection(PlayerServiceListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    protected final Intent createStartIntent() {
        // Start and bind both target PlayerService with an explicit intent.
        return new Intent(getContext(), PlayerService.class);
    }

    @Override
    protected final Intent createBindIntent() {
        return new Intent(getContext(), PlayerService.class);
    }

    @Override
    protected final void bind() {
        super.bind();
        bound = true;
    }

    @Override
    protected final void onServiceConnected() {
        super.onServiceConnected();

        if (listener != null) {
            getController().addListener(listener);
        }
    }

    @Override
    protected final void onServiceDisconnected() {
        // The controller may already be gone here, so it is null-checked before the listener is
        // removed; the superclass handling runs last.
        if (listener != null) {
            PlayerController controller = getController();
            if (controller != null) {
                controller.removeListener(listener);
            }
        }

        super.onServiceDisconnected();
    }

    @Override
    public final void unbind() {
        bound = false;
        super.unbind();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Null while no service is bound; otherwise the service's controller.
     */
    public final PlayerController getController() {
        PlayerService service = getService();
        if (service == null) {
            return null;
        }

        return service.getController();
    }

    public final SavedTracks getSavedTracks() {
        PlayerService service = getService();
        if (service == null) {
            return null;
        }

        return service.getSavedTracks();
    }
}
