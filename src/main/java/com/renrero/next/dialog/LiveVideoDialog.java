/*
 * Full-screen live video dialog built on InlineVideoDialog that hosts a swipeable view. The
 * constructor sets up the window flags, orientation lock, activity lifecycle listener,
 * LivePlayerController and LiveSwipePresenter, and adds two global-layout listeners to the decor
 * view. The lifecycle callbacks remove the layout listener, keep-screen-on and headset lock when
 * the activity stops, and restore them when it starts again. notifyHideStarted removes the
 * listeners and releases the views, controller, orientation locker and headset lock that the
 * constructor set up. The attachedOnce and resumedOnce flags decide whether playback restarts
 * after a swipe and whether the stream reloads on resume.
 */
package com.renrero.next.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.core.keyboard.KeyboardHeightProvider;
import com.vk.core.widget.BaseViewHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.dto.common.VideoFile;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.video.VideoPlayer;
import com.vk.music.headset.HeadsetManager;
import com.vk.video.dialog.InlineVideoDialog;
import com.renrero.next.NetworkStateReceiver;
import com.renrero.next.R;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.live.KeyboardInsetsListenerFactory;
import com.renrero.next.live.LivePlayerController;
import com.renrero.next.live.LiveStateCallbacks;
import com.renrero.next.live.VideoReadyListener;
import com.renrero.next.live.views.liveswipe.LiveSwipePresenter;
import com.renrero.next.live.views.liveswipe.LiveSwipeView;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.media.VideoPlaybackController;
import com.renrero.next.utils.OrientationLocker;

import io.reactivex.disposables.Disposable;

public final class LiveVideoDialog extends InlineVideoDialog implements LiveStateCallbacks, VideoReadyListener {
    private Activity activity;
    /**
     * Holds the player taken from the VideoAttachment, not the attachment itself; the controller
     * plays through it.
     */
    private VideoPlaybackController liveAttachment;
    private LiveSwipeView swipeView;
    private LivePlayerController liveController;
    private FrameLayout rootLayout;
    private VideoOwner videoOwner;
    private final OrientationLocker orientationListener;
    /**
     * Set by dismiss(View, boolean). Once it is true, onSwipeEnded no longer restarts playback.
     */
    private boolean attachedOnce;
    private final LifecycleHandler lifecycleHandler;
    /**
     * False until the first activity pause. After that, each resume reloads the stream when the
     * network is connected, and the very first resume does nothing.
     */
    private boolean resumedOnce;
    private LiveSwipePresenter presenter;
    @NonNull
    private ViewTreeObserver.OnGlobalLayoutListener insetsListener;
    /**
     * Disposed and cleared in notifyHideStarted.
     */
    private Disposable disposable;

    /**
     * Order matters here: the swipe view has to be looked up before the controller and presenter
     * are built, because both receive it. A null video gives owner ids of 0.
     */
    public LiveVideoDialog(@NonNull Activity activity, @Nullable String videoId,
                           @Nullable BasePlayer player, @NonNull VideoAttachment liveAttachment,
                           @NonNull VideoDialogHost host) {
        super(activity, host, false, R.style.LiveVideoFullScreenDialog);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Stable, fullscreen layout lets the content draw behind the system bars;
            // layoutListener then pads the root so nothing is hidden.
            dialogWindow.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Paired with setFullscreen(false) at the end of notifyHideStarted.
        MediaPlayback.setFullscreen(true);

        this.activity = activity;
        this.rootLayout = (FrameLayout) getWindow().getDecorView().getRootView();
        // Keep-screen-on is switched off in onActivityStopped and on again in onActivityStarted.
        rootLayout.setKeepScreenOn(true);
        this.liveAttachment = liveAttachment.getPlayer();
        this.insetsListener = KeyboardInsetsListenerFactory.createKeyboardListener(activity, getWindow());

        final VideoFile video = this.liveAttachment.getVideo();

        orientationListener = new OrientationLocker(activity);
        // Disabled in notifyHideStarted once the locked orientation has been released.
        orientationListener.enable();

        this.lifecycleHandler = LifecycleHandler.install(activity);
        lifecycleHandler.addListener(lifecycleCallbacks);

        int videoId2 = video != null ? video.oid : 0;
        int vid = video != null ? video.vid : 0;
        // The video is passed only when it has a non-empty title, but its ids are always used.
        // Example: a video with oid 5, vid 7 and an empty title gives VideoOwner(null, 5, 7, -1);
        // a null video gives (null, 0, 0, -1).
        videoOwner = new VideoOwner(video != null && TextUtils.isEmpty(video.title) ? null : video,
                videoId2,
                vid, -1);

        swipeView = (LiveSwipeView) getSwipeLayout().findViewById(R.id.drag_view);
        swipeView.setWindow(getWindow());
        swipeView.setLiveAnimationController(this);
        liveController = new LivePlayerController(activity, swipeView, false, true);
        liveController.setPlayerInstance(this.liveAttachment);

        // Zero touch slop and a 22 dp slop before a drag starts, with a very high minimum fling
        // velocity.
        getSwipeLayout().setTouchSlop(0);
        getSwipeLayout().setDragStartTouchSlop(Screen.dp(22.0F));
        getSwipeLayout().setMinVelocity(100000.0F);

        // The presenter gets the owner id only when an existing player was handed in; otherwise it
        // gets null.
        presenter = new LiveSwipePresenter(swipeView, player == null ? null : videoOwner.id);
        presenter.setLiveController(this);
        presenter.setVideoId(videoId);
        presenter.setPlayback(liveController);
        presenter.setLifecycleHandler(lifecycleHandler);
        swipeView.setPresenter(presenter);
        presenter.setCurrentOwner(videoOwner);
        presenter.setStartTime(130L);
        presenter.start();
        // Binds video details under the same non-empty-title rule used for VideoOwner.
        if (video != null && !TextUtils.isEmpty(video.title)) {
            swipeView.bindVideo(LiveSwipeView.toVideoItem(video), video.width, video.height);
        }
        applyFullscreenFlags(activity);
        final ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();

        // The padding listener is only added on Lollipop and later, but the keyboard listener is
        // always added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        // Keyboard detector
        viewTreeObserver.addOnGlobalLayoutListener(insetsListener);

        // Not cancelable, so the back key is not handled by a default cancel; the key listener
        // below decides what happens.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled. Back goes to the swipe view first, and only if the
                // swipe view declines does playback stop and the dialog dismiss. Back is consumed
                // in both cases.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!swipeView.onBackPressed()) {
                            swipeView.stopPlayback();
                            dismiss();
                        }

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                        swipeView.showOptions(videoOwner.id);
                        return true;
                    }
                }
                return false;
            }
        });

        // Released in notifyHideStarted and onActivityStopped, and taken again in
        // onActivityStarted.
        HeadsetManager.lock();
    }

    @Override
    protected final View createContentView() {
        // The swipe view supplies the content view and both players; the secondary player is the
        // controller's texture view.
        return swipeView.getInnerTextureHolder();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.live_video_fullscreen;
    }

    @Override
    protected final VideoPlayer getPrimaryPlayer() {
        return swipeView.getInnerCover();
    }

    @Override
    protected final VideoPlayer getSecondaryPlayer() {
        return liveController.getTextureView();
    }

    @Override
    public final void onStarted() {
        // Animations are skipped while the live stream is started and allowed again once it stops.
        setSkipAnimation(true);
    }

    @Override
    public final void onStopped() {
        setSkipAnimation(false);
    }

    @Override
    public final void onSwipeStarted(boolean animate) {
        // A swipe stops playback, and onSwipeEnded starts it again unless the dialog has already
        // been attached once.
        swipeView.stopPlayback();
    }

    @Override
    public final void setVolume2(float dragProgress) {
        // Drag progress drives the player volume. getPlaybackVolume reads it back and returns 1 when
        // there is no controller.
        if (liveController != null) {
            liveController.setVolume(dragProgress);
        }
    }

    @Override
    public final float getPlaybackVolume() {
        if (liveController != null) {
            return liveController.getVolume();
        }
        return 1.0f;
    }

    @Override
    public final boolean isSwipeHandled() {
        return swipeView.isSwiping();
    }

    /**
     * Sets FLAG_FULLSCREEN only when the activity is neither finishing nor destroyed, the API
     * level is at least Lollipop, and (on N and later) the activity is not in multi-window mode.
     */
    public final void applyFullscreenFlags(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (getWindow() != null && getWindow().getDecorView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    @Override
    public final void dismiss(View toView, boolean matchParent) {
        // The superclass dismiss runs first; only then is the flag set and playback stopped.
        super.dismiss(toView, matchParent);
        // After the first attach, onSwipeEnded no longer starts playback.
        attachedOnce = true;
        swipeView.stopPlayback();
    }

    @Override
    public final void onReady() {
        // When the video is ready, the dialog dismisses itself and stops playback in the swipe
        // view.
        dismiss();
        swipeView.stopPlayback();
    }

    @Override
    public final void onSwipeEnded() {
        if (!attachedOnce) {
            swipeView.startPlayback();
        }
    }

    @Override
    public final void notifyHideStarted() {
        // Reached from the hide path and also from the lifecycle callbacks when the activity is
        // destroyed or its decor view is detached. Listeners are removed before the views and
        // controller are released.
        super.notifyHideStarted();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        lifecycleHandler.removeListener(lifecycleCallbacks);
        final ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();

        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
        viewTreeObserver.removeOnGlobalLayoutListener(insetsListener);

        orientationListener.lockOrientation(-1);
        orientationListener.disable();

        swipeView.release();
        liveController.release();
        swipeView.destroy();
        HeadsetManager.unlock();
        MediaPlayback.setFullscreen(false);
    }

    /**
     * Pads the root layout by the part of the screen the visible frame does not cover, which is
     * typically the keyboard or navigation bar. Example: heightPixels 1920 with a visible bottom
     * of 1200 gives 720 px of padding; a visible bottom below the display height clamps to 0.
     * Skipped in multi-window mode on N and later.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode()) {
                final Rect decorRect = new Rect();

                getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);

                final Context context = getWindow().getDecorView().getContext();
                final int decorBottom = Math.max(context.getResources().getDisplayMetrics().heightPixels - decorRect.bottom, 0);
                // On exactly Lollipop the inset goes into top padding; on every other level it
                // goes into bottom padding. Checking the current value first avoids calling
                // setPadding again on each layout pass.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    if (rootLayout.getPaddingTop() != decorBottom) {
                        rootLayout.setPadding(0, decorBottom, 0, 0);
                    }
                } else {
                    if (rootLayout.getPaddingBottom() != decorBottom) {
                        rootLayout.setPadding(0, 0, 0, decorBottom);
                    }
                }

                // A new Rect with only bottom set carries the inset height to
                // KeyboardHeightProvider.
                final Rect decorRectCopy = new Rect();

                decorRectCopy.bottom = decorBottom;
                KeyboardHeightProvider.INSTANCE.updateKeyboardHeight(decorRectCopy);
            }
        }
    };
    /**
     * Activity lifecycle hooks registered through LifecycleHandler in the constructor and removed
     * in notifyHideStarted.
     */
    private final BaseViewHolder lifecycleCallbacks = new BaseViewHolder() {
        @Override
        public final void onActivityResumed(@NonNull Activity activity) {
            if (resumedOnce) {
                if (NetworkStateReceiver.isConnected()) {
                    swipeView.reload();
                }
            }
        }

        @Override
        public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        }

        @Override
        public final void onActivityResult(@NonNull String key, int requestCode, int resultCode, @Nullable Intent intent) {
            // Activity results are forwarded to the swipe view.
            swipeView.onActivityResult(requestCode, resultCode, intent);
        }

        @Override
        public final void onActivityStarted(@NonNull Activity activity) {
            // If the decor view is no longer attached, the dialog tears itself down. Otherwise,
            // while showing, it restores the fullscreen flag, the layout listener, keep-screen-on
            // and the headset lock that onActivityStopped removed.
            getSwipeLayout().setBackgroundAlpha(255);
            if (activity.getWindow() == null || activity.getWindow().getDecorView() == null || !activity.getWindow().getDecorView().isAttachedToWindow()) {
                notifyHideStarted();
                return;
            }
            if (isShowing()) {
                applyFullscreenFlags(activity);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
                if (rootLayout != null) {
                    rootLayout.setKeepScreenOn(true);
                }

                HeadsetManager.lock();
            }
        }

        @Override
        public final void onActivityStopped(@NonNull Activity activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            if (rootLayout != null) {
                rootLayout.setKeepScreenOn(false);
            }
            HeadsetManager.unlock();
        }

        @Override
        public final void onActivityPaused(@NonNull Activity activity) {
            // Marks that a pause has happened, so the next onActivityResumed reloads the stream.
            swipeView.onPause();
            resumedOnce = true;
        }

        @Override
        public final void onActivityDestroyed(@NonNull Activity activity) {
            // Destroying the activity tears the dialog down through the same path as hiding it.
            notifyHideStarted();
        }
    };
}
