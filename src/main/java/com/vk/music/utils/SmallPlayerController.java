/*
 * Wraps a screen's content in a container with a small player bar and keeps the bar in step with
 * playback. attachPlayer inflates the wrapper, keeps weak references to the player view, bar
 * layout and content container, and registers as a player listener. Each state event then runs
 * updateLayout, which shows the bar with a 64dp bottom margin on the content, or hides it with
 * zero margin when stopped, idle or the keyboard is open. When any referenced view has been
 * collected, the controller unregisters itself; detach unregisters on demand.
 */
package com.vk.music.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.music.view.SmallPlayerView;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerEventListener;
import com.renrero.next.audio.player.PlayerInfo;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.ui.XFrameLayout;
import com.renrero.next.ViewUtils;

import java.lang.ref.WeakReference;

public final class SmallPlayerController extends PlayerEventListener.PlayerEventAdapter {
    /**
     * When false, no keyboard listener is set and keyboardOpen stays false, so the keyboard never
     * hides the bar.
     */
    private boolean trackKeyboard;

    @Nullable
    private PlayerInfo audioPlayer;

    /**
     * Weak references let the views be collected while the controller is still registered;
     * updateLayout treats a cleared reference as the end of the screen.
     */
    @Nullable
    private WeakReference<SmallPlayerView> playerViewRef;

    @Nullable
    private WeakReference<View> playerLayoutRef;

    @Nullable
    private WeakReference<View> containerRef;

    /**
     * Starts IDLE, so the bar counts as hidden until a state event says otherwise.
     */
    @NonNull
    private PlayerState playerState = PlayerState.IDLE;
    private boolean keyboardOpen = false;

    public SmallPlayerController() {
        this(true);
    }

    public SmallPlayerController(boolean trackKeyboard) {
        this.trackKeyboard = trackKeyboard;
    }

    private void updateLayout() {
        // Returns early while no player info is known, e.g. before the first state event or after
        // one that carried null info.
        if (playerState == null || audioPlayer == null) return;

        SmallPlayerView playerView = playerViewRef == null ? null : playerViewRef.get();
        View playerLayout = playerLayoutRef == null ? null : playerLayoutRef.get();
        View container = containerRef == null ? null : containerRef.get();
        if (playerView == null || playerLayout == null || container == null) {
            // Views are gone, stop listening to the player
            ViewUtils.runOnMainThread(new Runnable() {
                public void run() {
                    AudioFacade.removePlayerListener(SmallPlayerController.this);
                }
            });
            return;
        }

        playerView.setState(playerState, audioPlayer);

        // For example, a state other than STOPPED or IDLE with the keyboard closed gives hide
        // false and shows the bar; the same state with the keyboard open gives hide true.
        boolean hide = playerState == PlayerState.STOPPED || playerState == PlayerState.IDLE || keyboardOpen;
        if (hide) {
            // Margins change only when visibility actually flips, so repeated events in the same
            // state leave the layout untouched.
            if (playerLayout.getVisibility() != View.GONE) {
                playerLayout.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin = me.brasavel.appkit.c.ViewHelper.dp(0.0F);

            }
        } else if (playerLayout.getVisibility() != View.VISIBLE) {
            playerLayout.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).bottomMargin = me.brasavel.appkit.c.ViewHelper.dp(64.0F);

        }
    }

    @Nullable
    public final View attachPlayer(@Nullable View view) {
        return attachPlayer(view, false);
    }

    @Nullable
    public final View attachPlayer(@Nullable View view, boolean withInsets) {
        if (view == null) {
            return null;
        }
        // With a null root the wrapper's own layout attributes are not applied, and it is returned
        // unattached for the caller to place.
        View wrapper = LayoutInflater.from(view.getContext()).inflate(R.layout.music_small_player_container, null);
        XFrameLayout xContainer = (XFrameLayout) wrapper.findViewById(R.id.x_container);

        // Keyboard changes feed the same hide decision as player state.
        if (trackKeyboard) {
            xContainer.setOnKeyboardStateListener(new XFrameLayout.OnKeyboardStateListener() {
                @Override
                public void onKeyboardStateChanged(boolean opened) {
                    keyboardOpen = opened;
                    updateLayout();
                }
            });
        }
        xContainer.setFitsSystemWindows(withInsets);

        ViewGroup container = (ViewGroup) wrapper.findViewById(R.id.small_player_container);
        // The given view becomes a child here; if it already has a parent, addView throws.
        container.addView(view);

        container.setFitsSystemWindows(withInsets);

        // Each call overwrites these references, so only the latest wrapper is tracked.
        playerViewRef = new WeakReference<>((SmallPlayerView) wrapper.findViewById(R.id.smallPlayer));
        playerLayoutRef = new WeakReference<>(wrapper.findViewById(R.id.player_layout));
        containerRef = new WeakReference<>(container);
        // Registered after the references are set, so any event delivered from here on finds the
        // views.
        AudioFacade.addPlayerListener(this, true);

        return wrapper;
    }

    public final void detach() {
        AudioFacade.removePlayerListener(this);
    }

    @Override
    public void onPlayerStateChanged(@NonNull PlayerState playerState, @Nullable PlayerInfo info) {
        // Both are stored before updateLayout, which reads them.
        this.playerState = playerState;
        audioPlayer = info;
        updateLayout();
    }

    @Override
    public void onTrackChanged(@Nullable PlayerInfo info) {
        // Track and progress events go straight to the view if it is still alive; they never
        // unregister the controller or change visibility.
        SmallPlayerView smallPlayerView = playerViewRef == null ? null : playerViewRef.get();
        if (smallPlayerView != null) {
            smallPlayerView.onTrackChanged(info);
        }
    }

    @Override
    public void onProgressChanged(@Nullable PlayerInfo info) {
        SmallPlayerView smallPlayerView = playerViewRef == null ? null : playerViewRef.get();
        if (smallPlayerView != null) {
            smallPlayerView.onInfoChanged(info);
        }
    }
}
