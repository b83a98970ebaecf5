/*
 * Runs a live broadcast screen. It inflates a fixed layout (close button, top bar, progress
 * spinner, error view, two fade overlays), and the presenter then attaches feature panels through
 * the add* methods. Each add* method inserts its panel into a holder and records it in childViews,
 * so pause, resume, stop and reset reach the presenter and every recorded panel. While active, the
 * view forces the activity window fullscreen and registers global-layout listeners for keyboard
 * insets; stop undoes these window changes. Short taps away from child controls toggle the
 * controls, and back handling can end in a close-confirmation dialog.
 */
package com.renrero.next.live.views.broadcast;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.live.KeyboardInsetsListenerFactory;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.RootLayoutListener;
import com.renrero.next.live.base.ViewTouchHelper;
import com.renrero.next.live.views.countdown.CountdownContract;
import com.renrero.next.live.views.countdown.CountdownView;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.chat.LiveChatView;
import com.renrero.next.live.views.endbroadcast.CloseDialogView;
import com.renrero.next.live.views.endbroadcast.EndBroadcastContract;
import com.renrero.next.live.views.endbroadcast.EndBroadcastViewImpl;
import com.renrero.next.live.views.error.ErrorView;
import com.renrero.next.live.views.error2.BroadcastErrorContract;
import com.renrero.next.live.views.error2.BroadcastErrorView;
import com.renrero.next.live.views.f.LikeAnimationView;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.donation.DonationViewImpl;
import com.renrero.next.live.views.spectators.SpectatorsCardView;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.write.WriteContract;
import com.renrero.next.live.views.write.WriteView;
import com.renrero.next.utils.BundleUtils;

import java.util.HashSet;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class BroadcastView extends FrameLayout implements BroadcastContract.BroadcastScreen {
    private final ImageView closeButton;
    private final LinearLayout topHolder;
    private final MaterialProgressBar progressBar;
    private final ErrorView errorView;
    private final View fadeUpView;
    private final View fadeBottomView;

    /**
     * Handed to every CountdownView that addCancelView creates; nothing shown here changes it from
     * 0.
     */
    float cancelPosition = 0;
    /**
     * Raw screen coordinates of the current gesture start. A touchStartY of 0 means no start is
     * recorded, so a move event that arrives without one records its own position as the start.
     */
    float touchStartY = 0;
    float touchStartX = 0;
    /**
     * Largest movement on each axis that still counts as a tap when the finger lifts; it is
     * computed once at construction.
     */
    float touchSlop = Screen.dp(20.0f);

    /**
     * Current state of toggleControls, which flips it before animating; reset sets it back to
     * true.
     */
    private boolean controlsVisible = true;

    /**
     * Set by stop. After that, onSizeChanged no longer re-enters fullscreen or notifies the write
     * view.
     */
    private boolean detached;

    private Activity activity;
    private FrameLayout mainHolder;
    private WriteView writeView;
    /**
     * While true, the next ACTION_UP reaching onTouchEvent is consumed without tap handling and
     * the flag is cleared. It starts true, so the first such up after construction never toggles
     * the controls.
     */
    private boolean swallowTouch = true;
    /**
     * Panels created by the add* methods. Lifecycle calls iterate this set in no fixed order.
     * reset stops and detaches each panel and then empties the set.
     */
    private Set<BaseView> childViews = new HashSet<>();
    private CountdownView cancelView;
    private BroadcastErrorView contentView;
    private LiveChatView chatView;
    private LikeAnimationView flyView;
    private SpectatorsCardView spectatorsView;
    private DonationViewImpl donationView;
    private EndBroadcastViewImpl bottomPanel;
    private CloseDialogView overlayView;

    private RootLayoutListener rootLayoutListener;

    private ViewTreeObserver.OnGlobalLayoutListener windowLayoutListener;

    private BroadcastContract.BroadcastPresenter2 presenter;

    public BroadcastView(@NonNull Context context) {
        this(context, null);
    }

    private BroadcastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    private BroadcastView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, 0);

        // Starts opaque black; animateBackgroundIn and animateBackgroundOut later animate this
        // color between transparent and translucent black.
        setBackgroundColor(0xFF000000);

        // attachToRoot is true, so the returned view is this layout itself, and the lookups below
        // search the inflated children.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_broadcast, this, true);

        setKeepScreenOn(true);

        mainHolder = (FrameLayout) view.findViewById(R.id.broadcast_main_holder);
        closeButton = (ImageView) view.findViewById(R.id.broadcast_close);
        topHolder = (LinearLayout) view.findViewById(R.id.broadcast_top_holder);

        progressBar = (MaterialProgressBar) view.findViewById(R.id.broadcast_progress);
        errorView = (ErrorView) view.findViewById(R.id.broadcast_error);

        fadeUpView = view.findViewById(R.id.broadcast_fade_up);
        fadeBottomView = view.findViewById(R.id.broadcast_fade_bottom);

        // Both fades start invisible; setFadeDimmed brings them to 0.5 (top) and 1 (bottom), the
        // same values the visible-controls state uses.
        fadeUpView.setAlpha(0.0f);
        fadeBottomView.setAlpha(0.0f);

        // Stays hidden until showCloseButton fades it in.
        closeButton.setVisibility(GONE);

        // Lets children draw outside their bounds and into padding.
        setClipToPadding(false);
        setClipChildren(false);

        // Unlike handleBackPress, which stops at the first step that handles the event, this
        // always runs all three steps. It therefore needs writeView and the presenter to be set
        // before the button is clicked.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                writeView.closePopup();
                presenter.handleBackPress();
                showOverlay();
            }
        });

        // All window and decor-view work below, and in the lifecycle methods, goes through this
        // activity.
        activity = BundleUtils.getActivity(getContext());

        enterFullscreen();

        // Whenever the system reports that the fullscreen flag has dropped, for example after the
        // bars are revealed, fullscreen is forced again. stop removes this listener.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    enterFullscreen();
                }
            }
        });

        // The keyboard listener is attached to the decor view on every API level. The root
        // listener is attached only on Lollipop and later. pause and resume detach and reattach
        // only the keyboard listener.
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        rootLayoutListener = new RootLayoutListener(activity, rootView);
        windowLayoutListener = KeyboardInsetsListenerFactory.createKeyboardListener(activity, activity.getWindow());
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(windowLayoutListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
        }
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard using the focused
     * view's window token.
     */
    private static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A no-op below Lollipop. It removes any queued fullscreenRunnable before posting a new one,
     * so at most one is pending, then sets stable-layout and fullscreen system UI flags. It is
     * called from the constructor, from the system UI listener and from onSizeChanged.
     */
    private void enterFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            removeCallbacks(fullscreenRunnable);
            post(fullscreenRunnable);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // Applies the fullscreen window flag once more after the pending layout pass
    private Runnable fullscreenRunnable = new Runnable() {
        @Override
        public final void run() {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    };

    /**
     * Flips controlsVisible and animates toward the new state over 250 ms with an accelerating
     * curve. Hidden means alpha 0 for every control, with the write bar slid down by Screen.dp(80)
     * and the top bar slid up by the same amount. Visible restores alpha 1 and zero offset, except
     * the top fade, which returns to 0.5. Each panel is null-checked because it may not have been
     * added yet.
     */
    private void toggleControls() {
        controlsVisible = !controlsVisible;

        boolean visible = controlsVisible;
        float duration = 250;
        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        if (writeView != null) {
            // The alpha and translation requests go to the same property animator, so both
            // properties animate together.
            writeView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
            writeView.animate().translationY(visible ? 0.0f : Screen.dp(80.0f)).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (topHolder != null) {
            topHolder.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
            topHolder.animate().translationY(visible ? 0.0f : -Screen.dp(80.0f)).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (flyView != null) {
            flyView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (donationView != null) {
            donationView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (chatView != null) {
            chatView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (fadeUpView != null) {
            fadeUpView.animate().alpha(visible ? 0.5f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
        }

        if (fadeBottomView != null) {
            fadeBottomView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration((long) duration).start();
        }
    }

    /**
     * Fills the holder and goes in at index 0, so it draws beneath children added earlier. It
     * always fades in over 300 ms whatever animated says. A second call replaces the field, but
     * the earlier view stays in childViews.
     */
    @Override
    public final CountdownContract.View2 addCancelView(boolean animated) {
        cancelView = new CountdownView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cancelView.setLayoutParams(layoutParams);
        cancelView.setCancelPosition(cancelPosition);
        mainHolder.addView(cancelView, 0);

        cancelView.setAlpha(0.0f);
        cancelView.animate().alpha(1.0f).setDuration(300).start();

        childViews.add(cancelView);
        return cancelView;
    }

    /**
     * The animated argument is ignored; both fades always animate over 300 ms.
     */
    @Override
    public final void setFadeDimmed(boolean animated) {
        fadeBottomView.animate().alpha(1.0f).setDuration(300).start();
        fadeUpView.animate().alpha(0.5f).setDuration(300).start();
    }

    @Override
    public final void showProgress() {
        // Only acts when the spinner is GONE, so repeated calls don't restart the fade. The 900 ms
        // start delay means that if hideProgress runs within that time, the spinner never becomes
        // visible.
        if (progressBar.getVisibility() == GONE) {
            progressBar.setVisibility(VISIBLE);
            progressBar.setAlpha(0.0f);
            progressBar.animate().alpha(1.0f).setStartDelay(900).setDuration(300).start();
        }
    }

    @Override
    public final void animateBackgroundIn(boolean animated) {
        // The property name maps to setBackgroundColor. ArgbEvaluator interpolates each channel
        // separately; interpolating the packed int directly would pass through unrelated colors.
        // Over 500 ms the color goes from transparent to 0x99 alpha black, reaching about 0x4C
        // alpha at the midpoint.
        ValueAnimator animation = ObjectAnimator.ofInt(this, "backgroundColor", new int[]{0, 0x99000000});
        animation.setDuration(500);
        animation.setEvaluator(new ArgbEvaluator());
        animation.start();
    }

    /**
     * Same placement and 300 ms fade as addCancelView; the animated flag is not consulted.
     */
    @Override
    public final BroadcastErrorContract.ErrorView2 addContentView(boolean animated) {
        contentView = new BroadcastErrorView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        mainHolder.addView(contentView, 0);

        contentView.setAlpha(0.0f);
        contentView.animate().alpha(1.0f).setDuration(300).start();

        childViews.add(contentView);
        return contentView;
    }

    @Override
    public final void hideProgress() {
        // Cancelling first stops a pending delayed fade from making the spinner reappear after it
        // is hidden.
        progressBar.animate().cancel();
        progressBar.setVisibility(GONE);
        progressBar.setAlpha(0.0f);
    }

    @Override
    public final void showCloseButton() {
        // Only acts while the button is not VISIBLE. It clears any listener left on the button's
        // animator and then fades the button in over 500 ms.
        if (closeButton.getVisibility() != VISIBLE) {
            closeButton.animate().setListener(null).start();

            closeButton.setVisibility(VISIBLE);
            closeButton.setAlpha(0.0f);
            closeButton.animate().alpha(1.0f).setDuration(500).start();
        }
    }

    @Override
    public final void stop() {
        // Set first, so size changes that happen while the window is restored below don't call
        // enterFullscreen again.
        detached = true;

        if (presenter != null) {
            presenter.stop();
        }

        for (BaseView childView : childViews) {
            childView.stop();
        }

        // This removes rootLayoutListener from the decor view's tree observer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);
        }
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(windowLayoutListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The visibility listener is removed before the fullscreen flag is cleared, so the
            // bars coming back don't trigger enterFullscreen.
            removeCallbacks(fullscreenRunnable);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system UI visibility is written only when it differs from
            // SYSTEM_UI_FLAG_VISIBLE.
            if (activity.getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public final void animateBackgroundOut(boolean animated) {
        // The reverse of animateBackgroundIn over 1000 ms. It ends fully transparent rather than
        // at the opaque black set in the constructor.
        ValueAnimator animation = ObjectAnimator.ofInt(this, "backgroundColor", new int[] {0x99000000, 0});
        animation.setDuration(1000);
        animation.setEvaluator(new ArgbEvaluator());
        animation.start();
    }

    public final BroadcastContract.BroadcastPresenter2 getPresenter() {
        return presenter;
    }

    /**
     * Null until addWriteView has run.
     */
    public final WriteContract.WriteScreen getWrite() {
        return writeView;
    }

    @Override
    public final LiveChatContract.LiveChatView addChatView(boolean animated) {
        // Full size, anchored to the bottom, with a 64 dp-scaled bottom margin that matches the
        // write bar's height so the chat sits above it. It is added without a fade.
        chatView = new LiveChatView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = Screen.dp(64.0f);
        chatView.setLayoutParams(layoutParams);
        mainHolder.addView(chatView, 0);
        childViews.add(chatView);
        return chatView;
    }

    /**
     * Checks in order: an open write popup, then the presenter, then the close overlay. The last
     * step forces handled to true, so the method always returns true. Example: with no popup open
     * and a presenter that returns false, showOverlay runs and the method reports the press as
     * handled.
     */
    public final boolean handleBackPress() {
        boolean handled = false;

        if (writeView != null) {
            handled = writeView.closePopup();
        }

        if (!handled) {
            handled = this.presenter.handleBackPress();
        }

        if (!handled) {
            showOverlay();
            handled = true;
        }

        return handled;
    }

    @Override
    public final LikeContract.LikeView addFlyView(boolean animated) {
        // A 150 by 400 box pinned to the bottom right. Its bottom margin keeps it above the write
        // bar, and its negative right margin pushes it 48 dp-scaled units past the right edge.
        flyView = new LikeAnimationView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Screen.dp(150.0f), Screen.dp(400.0f));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = Screen.dp(64.0f);
        layoutParams.rightMargin = Screen.dp(-48.0f);
        flyView.setLayoutParams(layoutParams);
        mainHolder.addView(flyView, 0);
        childViews.add(flyView);
        return flyView;
    }

    @Override
    public final void setFadeVisible(boolean animated) {
        // Both cases set the fades to fully transparent: over 300 ms when animated, otherwise at
        // once.
        if (animated) {
            fadeBottomView.animate().alpha(0.0f).setDuration(300).start();
            fadeUpView.animate().alpha(0.0f).setDuration(300).start();
        } else {
            fadeBottomView.setAlpha(0.0f);
            fadeUpView.setAlpha(0.0f);
        }
    }

    public final void showOverlay() {
        // When the presenter asks for confirmation, a dialog is built only if none exists, so
        // repeated back presses don't stack dialogs. Each callback hides the dialog and nulls the
        // field so the next call builds a fresh one; only onConfirm finishes the broadcast.
        // Without confirmation, the broadcast finishes immediately.
        if (presenter.shouldConfirmClose()) {
            if (overlayView == null) {
                overlayView = new CloseDialogView(getContext());
                overlayView.setVisibility(GONE);
                // The dialog is added directly to this view, after the inflated layout, so it
                // draws above everything else. It is not in childViews, so reset leaves it alone.
                addView(overlayView);
                me.brasavel.appkit.c.ViewHelper.setVisibility(overlayView, View.VISIBLE);

                CloseDialogView.CloseDialogListener listener = new CloseDialogView.CloseDialogListener() {
                    @Override
                    public final void onCancel() {
                        me.brasavel.appkit.c.ViewHelper.setVisibility(overlayView, View.GONE);
                        overlayView = null;
                    }

                    @Override
                    public final void onConfirm() {
                        me.brasavel.appkit.c.ViewHelper.setVisibility(overlayView, View.GONE);
                        overlayView = null;
                        presenter.finish();
                    }

                    @Override
                    public final void onRootClick() {
                        me.brasavel.appkit.c.ViewHelper.setVisibility(overlayView, View.GONE);
                        overlayView = null;
                    }
                };

                overlayView.setListener(listener);
            }
        } else {
            presenter.finish();
        }
    }

    @Override
    public final WriteContract.WriteScreen addWriteView(boolean animated) {
        // A 64-high bar pinned to the bottom. This view is passed as the wrapper for its keyboard
        // popup. Unlike most panels, it fades in only when animated is true.
        writeView = new WriteView(getContext());
        writeView.setWrapperForKeyboardPopup(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Screen.dp(64.0f));
        layoutParams.gravity = Gravity.BOTTOM;

        writeView.setLayoutParams(layoutParams);
        mainHolder.addView(writeView, 0);

        if (animated) {
            writeView.setAlpha(0.0f);
            writeView.animate().alpha(1.0f).setDuration(300).start();
        }

        childViews.add(writeView);
        return writeView;
    }

    @Override
    public final DonationContract.DonationView addDonationView(boolean animated) {
        // Fills the holder below a 64 top margin and is added without a fade.
        // setDonationVisibility toggles it later.
        donationView = new DonationViewImpl(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.topMargin = Screen.dp(64.0f);
        donationView.setLayoutParams(layoutParams);

        mainHolder.addView(donationView, 0);
        childViews.add(donationView);
        return donationView;
    }

    @Override
    public final EndBroadcastContract.EndBroadcastView addBottomPanel(boolean animated) {
        // Full size in the holder at index 0 and always fades in over 300 ms.
        bottomPanel = new EndBroadcastViewImpl(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bottomPanel.setLayoutParams(layoutParams);
        mainHolder.addView(bottomPanel, 0);

        bottomPanel.setAlpha(0.0f);
        bottomPanel.animate().alpha(1.0f).setDuration(300).start();

        childViews.add(bottomPanel);
        return bottomPanel;
    }

    @Override
    public final SpectatorsContract.SpectatorsView addSpectatorsView(boolean animated) {
        // Goes into the top bar rather than the main holder. A width of 0 with weight 1 makes it
        // take the width left over by the other top-bar children, and index 0 places it first.
        spectatorsView = new SpectatorsCardView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        spectatorsView.setLayoutParams(params);
        topHolder.addView(spectatorsView, 0);

        if (animated) {
            spectatorsView.setAlpha(0.0f);
            spectatorsView.animate().alpha(1.0f).setDuration(300).start();
        }

        childViews.add(spectatorsView);
        return spectatorsView;
    }

    /**
     * The presenter is paused before the panels. Detaching the keyboard listener keeps the paused
     * screen from reacting to inset changes, and any open keyboard is dismissed.
     */
    @Override
    public final void pause() {
        if (presenter != null) {
            presenter.pause();
        }

        for (BaseView childView : childViews) {
            childView.pause();
        }

        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(windowLayoutListener);
        hideKeyboard(activity);
    }

    /**
     * Mirrors pause: resumes the presenter and panels, reattaches the keyboard listener and
     * dismisses the keyboard.
     */
    @Override
    public final void resume() {
        if (presenter != null) {
            presenter.resume();
        }

        for (BaseView childView : childViews) {
            childView.resume();
        }

        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(windowLayoutListener);
        hideKeyboard(activity);
    }

    @Override
    public final void reset() {
        controlsVisible = true;

        // Each recorded panel must be a View with a ViewGroup parent, which holds for panels added
        // through the add* methods. Every panel is stopped before it is detached.
        for (BaseView childView : childViews) {
            childView.stop();

            View view = (View) childView;
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }

        childViews.clear();

        // Animations are cancelled before the values are set, so a running hide animation can't
        // overwrite the restored visible state of the top bar and fades.
        topHolder.animate().cancel();
        topHolder.setAlpha(1.0f);
        topHolder.setTranslationY(0.0f);

        fadeUpView.animate().cancel();
        fadeUpView.setAlpha(0.5f);
        fadeUpView.setTranslationY(0.0f);

        fadeBottomView.animate().cancel();
        fadeBottomView.setAlpha(1.0f);
        fadeBottomView.setTranslationY(0.0f);

        errorView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Size changes, such as the keyboard resizing the window, give the write bar a chance to
     * relayout and fullscreen is re-applied; this is skipped once stop has run.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!detached) {
            if (writeView != null) {
                writeView.onParentSizeChanged();
            }

            enterFullscreen();
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records where each gesture starts. A down or first move that is not over a child control
        // of the parent is intercepted, so onTouchEvent gets the whole gesture; otherwise children
        // receive it. Cancel, outside and secondary-pointer events clear the start, so multi-touch
        // never counts as a tap.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getRawY();
                touchStartX = ev.getRawX();

                // Touches that do not land on a child control are handled by this view
                if (!ViewTouchHelper.isOverChild(ev.getRawX(), ev.getRawY(), (ViewGroup) getParent())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartY == 0) {
                    touchStartY = ev.getRawY();
                    touchStartX = ev.getRawX();

                    if (!ViewTouchHelper.isOverChild(ev.getRawX(), ev.getRawY(), (ViewGroup) getParent())) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                touchStartY = 0;
                touchStartX = 0;
                break;
        }

        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A down that closes an open write popup is consumed and marks the matching up to be
        // swallowed, so closing the popup doesn't also toggle the controls.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (writeView != null && writeView.closePopup()) {
                swallowTouch = true;
                return true;
            }
        }

        // getAction is not masked here, so secondary-pointer events match no case. ACTION_DOWN
        // falls through into the move case without a break; the start it just recorded is non-zero
        // unless the raw Y is 0.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getRawY();
                touchStartX = ev.getRawX();
            case MotionEvent.ACTION_MOVE:
                if (touchStartY == 0) {
                    touchStartY = ev.getRawY();
                    touchStartX = ev.getRawX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!swallowTouch) {
                    // A short tap toggles the controls
                    if (Math.abs(touchStartX - ev.getRawX()) < touchSlop && Math.abs(touchStartY - ev.getRawY()) < touchSlop
                            && (!controlsVisible || !ViewTouchHelper.isOverChild(ev.getRawX(), ev.getRawY(), (ViewGroup) getParent()) && !(writeView != null && writeView.closePopup()))) {
                        toggleControls();
                    }

                    // The start is cleared after every non-swallowed up, so the next gesture
                    // records a fresh start.
                    touchStartY = 0;
                    touchStartX = 0;
                } else {
                    swallowTouch = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartY = 0;
                touchStartX = 0;
                break;
        }

        // Always returns true, so this view keeps receiving the rest of any gesture it starts
        // handling.
        return true;
    }

    /**
     * Hiding slides the chat up by Screen.dp(100) and fades it out over 150 ms; showing reverses
     * both. It does nothing before addChatView. toggleControls also animates the chat's alpha, and
     * whichever call runs last decides the final alpha.
     */
    public final void setChatVisibility(boolean enable) {
        if (chatView != null) {
            if (enable) {
                chatView.animate().translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(150).start();
            } else {
                chatView.animate().translationY(-Screen.dp(100.0f)).alpha(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
    }

    /**
     * Switches between VISIBLE and GONE at once, without animation; it does nothing before
     * addDonationView.
     */
    public final void setDonationVisibility(boolean enable) {
        if (donationView != null) {
            if (enable) {
                donationView.setVisibility(VISIBLE);
            } else {
                donationView.setVisibility(GONE);
            }
        }
    }

    /**
     * Same slide-and-fade as setChatVisibility, applied to the like animation view.
     */
    public final void setFlyVisibility(boolean enable) {
        if (flyView != null) {
            if (enable) {
                flyView.animate().translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(150).start();
            } else {
                flyView.animate().translationY(-Screen.dp(100.0f)).alpha(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).start();
            }
        }
    }

    /**
     * Must be called before handleBackPress, showOverlay or the close button are used, because
     * those call the presenter without a null check.
     */
    @Override
    public final void setPresenter(BroadcastContract.BroadcastPresenter2 presenter) {
        this.presenter = presenter;
    }
}
