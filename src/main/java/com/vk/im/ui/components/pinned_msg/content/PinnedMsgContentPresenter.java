/*
 * Binds one text view to the engine: load records the dialog id and redraws, then fetches the
 * dialog in the background and redraws again on the main thread once the state is ready. The text
 * and the line limit are set only in refresh, from the state, so a finished load and expandContent
 * both end in it. The callbacks and the audio message listener are given this presenter, whose
 * getters expose the engine, players, list events and router. destroy has to be called to
 * unregister the listener and dispose of the fetch.
 */
package com.vk.im.ui.components.pinned_msg.content;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.widget.TextView;

import com.vk.core.util.RxErrors;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogGetCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.PinnedMsg;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.im.ui.utils.ClipboardUtils;
import com.vk.navigation.NavigationSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Shows a dialog's pinned message in a text view: loads the dialog, then its pinned text,
 * two lines until a tap expands it. The view's taps go through {@link PinnedMsgCallbacks}.
 */
@UiThread
public final class PinnedMsgContentPresenter {
    /**
     * The line limit while collapsed; once expanded, the limit is Integer.MAX_VALUE, so every line
     * shows.
     */
    private static final int COLLAPSED_LINES = 2;

    private final ImEngine engine;
    private final NavigationSource forwardPeer;
    private final AudioPlayer audioPlayer;
    private final AudioMsgPlayer audioMsgPlayer;
    @Nullable
    private final PinnedMsgEvents listEvents;
    private final TextView view;
    private final PinnedMsgContentState state = new PinnedMsgContentState();
    private final PinnedMsgCallbacks callbacks = new PinnedMsgCallbacks(this);
    private final PinnedAudioMsgListener audioMsgListener = new PinnedAudioMsgListener(this);
    /**
     * The running dialog fetch; it is null until load is first called.
     */
    private Disposable loading;

    public PinnedMsgContentPresenter(ImEngine engine, NavigationSource forwardPeer, AudioPlayer audioPlayer,
                                     AudioMsgPlayer audioMsgPlayer, @Nullable PinnedMsgEvents listEvents, TextView view) {
        this.engine = engine;
        this.forwardPeer = forwardPeer;
        this.audioPlayer = audioPlayer;
        this.audioMsgPlayer = audioMsgPlayer;
        this.listEvents = listEvents;
        this.view = view;
        // A tap passes the pinned message's vkId, or 0 while no dialog is loaded or nothing is
        // pinned.
        view.setOnClickListener(v -> callbacks.onMessageClick(pinnedVkId()));
        // The player keeps this listener until destroy removes it.
        audioMsgPlayer.addListener(audioMsgListener);
    }

    /** Loads the dialog and shows its pinned message. */
    public void load(int dialogId) {
        state.setPosition(dialogId);
        // This redraws at once from what the state already holds, before the fetch answers.
        refresh();
        // Results are handled on the main thread because refresh writes to the view; an error is
        // only logged, and the text stays as it was.
        loading = engine.executeAsync(this, new DialogGetCmd(dialogId, Source.ACTUAL))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dialogs -> {
                    state.setDialogs(dialogs);
                    state.setReady(true);
                    refresh();
                }, RxErrors.logError());
    }

    public void destroy() {
        audioMsgPlayer.removeListener(audioMsgListener);
        // loading is null when load was never called.
        if (loading != null) {
            loading.dispose();
        }
    }

    public void refresh() {
        final PinnedMsg pinned = pinned();
        // With no pinned message, the view shows an empty text instead of keeping an old one.
        view.setText(pinned != null ? pinned.getText() : "");
        view.setMaxLines(state.isExpanded() ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public void expandContent() {
        // Nothing in this class sets expanded back to false.
        state.setExpanded(true);
        refresh();
    }

    public void copyText() {
        final PinnedMsg pinned = pinned();
        if (pinned != null) {
            ClipboardUtils.INSTANCE.copyText(view.getContext(), pinned.getText());
        }
    }

    public ImEngine getEngine() {
        return engine;
    }

    @Nullable
    public PinnedMsgEvents getListEvents() {
        return listEvents;
    }

    public UiProvider getRouter() {
        return UiProviders.get();
    }

    public NavigationSource getForwardPeer() {
        return forwardPeer;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public AudioMsgPlayer getAudioMsgPlayer() {
        return audioMsgPlayer;
    }

    @Nullable
    private PinnedMsg pinned() {
        final Dialog dialog = state.getCurrentDialog();
        return dialog != null ? dialog.getPinnedMsg() : null;
    }

    private int pinnedVkId() {
        final PinnedMsg pinned = pinned();
        // Here 0 stands for no pinned message.
        return pinned != null ? pinned.getVkId() : 0;
    }
}
