/*
 * Hosts one live broadcast screen as a full-screen frame. It inflates a fixed layout (background
 * image, main holder, top row, close button, progress bar, error view and two fade overlays), then
 * lets the presenter build each widget through the create methods. Those methods add the widget to
 * the main holder or the top row and record it in attachedViews. Pause, resume, release and reset
 * calls fan out to the presenter, the header popup and every recorded widget. Touches are tracked
 * from down to up, and a short tap either dismisses a popup or toggles the overlay controls.
 * setPresenter is expected to run before touches, toggleControls or onBroadcastStart, which call
 * the presenter without a null check.
 */
package com.renrero.next.live.views.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.vk.media.player.video.PreviewImageView;
import com.renrero.next.R;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.ViewTouchHelper;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.addbutton.AddImgButtonView;
import com.renrero.next.live.views.g.BottomContract;
import com.renrero.next.live.views.g.LiveMoreButton;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.chat.LiveChatView;
import com.renrero.next.live.views.da.DaContract;
import com.renrero.next.live.views.da.DaView;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.donation.DonationViewImpl;
import com.renrero.next.live.views.error.ErrorContract;
import com.renrero.next.live.views.error.ErrorView;
import com.renrero.next.live.views.extras.DonateView;
import com.renrero.next.live.views.extras.ExtraActionsContract;
import com.renrero.next.live.views.gifts.GiftSheetContract;
import com.renrero.next.live.views.gifts.LiveGiftsView;
import com.renrero.next.live.views.f.LikeAnimationView;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.liveswipe.LiveViewMatcher;
import com.renrero.next.live.views.spectators.SpectatorsCardView;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.upcoming.UpcomingContract;
import com.renrero.next.live.views.upcoming.UpcomingLayout;
import com.renrero.next.live.views.write.WriteContract;
import com.renrero.next.live.views.write.WriteView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LiveView extends FrameLayout implements LiveContract.LiveView {

    private final VKImageView backImage;
    private final FrameLayout mainHolder;
    private final ImageView closeButton;
    private final LinearLayout topHolder;
    private final MaterialProgressBar progressBar;
    private final ErrorView errorView;
    private final View fadeUp, fadeBottom;
    /**
     * Fade heights and tapSlop are set once in the constructor; tapSlop is the largest per-axis
     * movement a gesture may have and still count as a tap.
     */
    float topFadeHeight = 0, bottomFadeHeight = 0, tapSlop = 0;
    /**
     * Raw screen coordinates of the current gesture's down point; 0 on the Y axis means no start
     * point is recorded yet.
     */
    float touchDownY = 0, touchDownX = 0;
    /**
     * Starts true and is set back to true by removeChildViews, so each new broadcast begins with
     * controls shown.
     */
    private boolean controlsVisible = true;
    private DonateView donateView;
    private AddImgButtonView addButton;
    private LiveMoreButton highlightButton;
    private WriteView writeView;
    private Disposable progressDelay, pendingDisposable;
    private SpectatorsCardView spectatorsView;
    private LiveChatView chatView;
    private LiveGiftsView giftsView;
    private LikeAnimationView reactionsView;
    private DonationViewImpl trackView;
    private DaView daView;
    private UpcomingLayout miscView;
    private LiveContract.LivePresenter2 presenter;
    /**
     * Every widget built by a create method except the header popup; lifecycle calls iterate this
     * set, and removeChildViews also detaches its members from their parents.
     */
    private Set<BaseView> attachedViews = new HashSet<>();
    private Window window;
    private LiveViewMatcher activePageProvider;
    private PreviewImageView innerCover;

    /**
     * The only public constructor; both other constructors end in the three-argument one with null
     * attributes.
     */
    public LiveView(@NonNull Context context) {
        this(context, null);
    }

    private LiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    private LiveView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, 0);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to true, so the returned view is this frame and the
        // lookups below search this view's own children.
        View view = inflater.inflate(R.layout.live_view, this, true);
        backImage = (VKImageView) view.findViewById(R.id.liveViewBack);
        mainHolder = (FrameLayout) view.findViewById(R.id.liveViewMainHolder);
        closeButton = (ImageView) view.findViewById(R.id.liveViewClose);
        topHolder = (LinearLayout) view.findViewById(R.id.liveViewTopHolder);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.liveViewProgress);
        errorView = (ErrorView) view.findViewById(R.id.liveViewError);
        fadeUp = view.findViewById(R.id.liveViewFadeUp);
        fadeBottom = view.findViewById(R.id.liveViewFadeBottom);

        topFadeHeight = Screen.dp(70);
        bottomFadeHeight = Screen.dp(70);
        tapSlop = Screen.dp(20);

        // Clipping is turned off so children with negative margins, such as the reactions view
        // pushed 48dp past the right edge, still draw outside their bounds.
        setClipToPadding(false);
        setClipChildren(false);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.close();
                }
            }
        });
    }

    /**
     * Classifies a finished gesture: it is a tap when it moved less than tapSlop on both axes.
     * Example with tapSlop 40: down (100,100), up (120,130) gives 20 and 30, so it is a tap; an up
     * at (100,150) is not.
     */
    private void handleTouchUp(MotionEvent event) {
        if (Math.abs(touchDownX - event.getRawX()) < tapSlop && Math.abs(touchDownY - event.getRawY()) < tapSlop) {
            //click event
            if (!controlsVisible || (!ViewTouchHelper.isTouchOnChild(event.getRawX(), event.getRawY(), this) && !dismissPopups())) {
                toggleControls();
            }
        }

        // Clearing the start point lets the next MOVE without a DOWN record a fresh start.
        touchDownY = touchDownX = 0;
    }

    /**
     * Picks the background scale from the frame shape and the presenter's counts. Landscape uses
     * CENTER_CROP when viewers exceed likes, portrait when likes exceed viewers, otherwise
     * FIT_CENTER. Example: 1080x1920 with 5 likes and 3 viewers takes the portrait branch and
     * crops; with no presenter both counts are 0 and it fits.
     */
    private void updateImageScale(VKImageView imageView, int width, int height) {
        final int viewersHeight = presenter == null ? 0 : presenter.getViewerCount();
        final int likeHeight = presenter == null ? 0 : presenter.getLikeCount();

        if (width > height) {
            imageView.setActualScaleType(viewersHeight > likeHeight ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            imageView.setActualScaleType(likeHeight > viewersHeight ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Runs on taps and expects presenter to be set.
     */
    private void toggleControls() {
        // Statistics are reported before the flag flips, so hidden is reported when the controls
        // were visible.
        if (presenter.getLiveStat() != null) {
            if (controlsVisible) {
                presenter.getLiveStat().onControlsHidden();
            } else {
                presenter.getLiveStat().onControlsShown();
            }
        }

        controlsVisible = !controlsVisible;

        // Every overlay animates over the same 250 ms with one accelerating interpolator, so the
        // whole set fades in step.
        final boolean visible = controlsVisible;
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        if (writeView != null) {
            writeView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
            // The write bar slides 80dp down and the top row 80dp up, moving both off their edges
            // while they fade.
            writeView.animate().translationY(visible ? 0 : Screen.dp(80)).setInterpolator(interpolator).setDuration(250).start();
        }

        if (topHolder != null) {
            topHolder.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
            topHolder.animate().translationY(visible ? 0 : -Screen.dp(80)).setInterpolator(interpolator).setDuration(250).start();
        }

        if (reactionsView != null) {
            reactionsView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
        }

        if (trackView != null) {
            trackView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
        }

        if (chatView != null) {
            chatView.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
        }

        if (fadeUp != null) {
            // The top fade's shown alpha is 0.5, not 1; removeChildViews restores the same value.
            fadeUp.animate().alpha(visible ? 0.5f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
        }

        if (fadeBottom != null) {
            fadeBottom.animate().alpha(visible ? 1.0f : 0.0f).setInterpolator(interpolator).setDuration(250).start();
        }
    }

    @Override
    public final WriteContract.WriteScreen createWriteView(boolean animate) {
        // Each call builds a fresh view and replaces the writeView reference; the window passed is
        // whatever setWindow stored before this call.
        writeView = new WriteView(getContext());
        writeView.setWindow(window);
        writeView.setWrapperForKeyboardPopup(this);
        // A 64dp bar at the bottom; the chat and reactions views use a 64dp bottom margin so they
        // sit above it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(64));
        params.gravity = Gravity.BOTTOM;
        writeView.setLayoutParams(params);
        // Index 0 puts the new child first in the holder, so it draws beneath children added
        // earlier.
        mainHolder.addView(writeView, 0);

        if (animate) {
            writeView.setAlpha(0.0f);
            writeView.animate().alpha(1.0f).setDuration(300).start();
        }

        attachedViews.add(writeView);
        return writeView;
    }

    /**
     * Returns the screen to its freshly inflated state between broadcasts: controls shown,
     * background opaque, every attached widget released and detached, overlays reset, error and
     * progress hidden. The header popup is not touched here.
     */
    @Override
    public final void removeChildViews() {
        controlsVisible = true;

        backImage.animate().cancel();
        backImage.setAlpha(1.0f);

        for (BaseView baseView : attachedViews) {
            baseView.release();
            // Each recorded widget is cast to a View and detached from whichever container it was
            // added to, the main holder or the top row.
            View view = (View) baseView;
            ((ViewGroup) view.getParent()).removeView(view);
        }

        attachedViews.clear();

        topHolder.animate().cancel();
        topHolder.setAlpha(1.0f);
        topHolder.setTranslationY(0);

        fadeUp.animate().cancel();
        fadeUp.setAlpha(0.5f);
        fadeUp.setTranslationY(0);

        fadeBottom.animate().cancel();
        fadeBottom.setAlpha(1.0f);
        fadeBottom.setTranslationY(0);

        errorView.setVisibility(GONE);

        // The pending delay is disposed first so it cannot show the progress bar after the reset.
        if (progressDelay != null) {
            progressDelay.dispose();
            progressDelay = null;
        }
        progressBar.setVisibility(GONE);
    }

    @Override
    public final void showError(String title, String body, ErrorContract.RetryListener listener) {
        errorView.showError(title, body, listener);
        errorView.setVisibility(VISIBLE);
    }

    @Override
    public final LiveChatContract.LiveChatView createChatView(boolean animate) {
        chatView = new LiveChatView(getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = Screen.dp(64);
        chatView.setLayoutParams(params);
        mainHolder.addView(chatView, 0);
        attachedViews.add(chatView);
        return chatView;
    }

    /**
     * Only the error view is released and hidden; the progress bar is left as it is.
     */
    @Override
    public final void hideLoading() {
        errorView.release();
        errorView.setVisibility(GONE);
    }

    @Override
    public final LikeContract.LikeView createInfoView(boolean show) {
        reactionsView = new LikeAnimationView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Screen.dp(150), Screen.dp(400));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Screen.dp(64);
        params.rightMargin = Screen.dp(-48);
        reactionsView.setLayoutParams(params);
        mainHolder.addView(reactionsView, 0);
        attachedViews.add(reactionsView);
        return reactionsView;
    }

    @Override
    public final void onBroadcastStart() {
        // Any earlier delay is disposed so at most one timer can reveal the progress bar.
        if (progressDelay != null) {
            progressDelay.dispose();
            progressDelay = null;
        }

        // Live broadcasts show the spinner only after a 300 ms delay, so quick starts never flash
        // it; other broadcasts show it at once.
        if (presenter.isLive()) {
            // show the progress bar only if loading takes longer than 300 ms
            progressDelay = Observable.timer(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public final void accept(Object value) throws Exception {
                    progressBar.setVisibility(VISIBLE);
                    // The timer emits once, so the handle is cleared after firing; later dispose
                    // calls then skip it.
                    progressDelay = null;
                }
            });
        } else {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public final GiftSheetContract.GiftSheetView createGiftsView(boolean animate) {
        giftsView = new LiveGiftsView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        giftsView.setLayoutParams(params);
        // Added without an index, so the gifts sheet draws above every mainHolder child that was
        // inserted at index 0.
        mainHolder.addView(giftsView);
        attachedViews.add(giftsView);
        return giftsView;
    }

    /**
     * Releases the presenter, the header popup and all widgets but leaves the widgets attached;
     * removeChildViews is the call that also detaches them.
     */
    public final void releaseViews() {
        if (presenter != null) {
            presenter.release();
        }

        if (daView != null) {
            daView.release();
            daView.dismiss();
            daView = null;
        }

        for (BaseView baseView : attachedViews) {
            baseView.release();
        }

        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }

        attachedViews.clear();
    }

    @Override
    public final DonationContract.DonationView createCounterView(boolean show) {
        trackView = new DonationViewImpl(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // Full-size view with a 64dp top margin, leaving the top strip free.
        params.topMargin = Screen.dp(64);
        trackView.setLayoutParams(params);
        mainHolder.addView(trackView, 0);

        attachedViews.add(trackView);
        return trackView;
    }

    /**
     * Forwards pause to the presenter, the header popup and each attached widget.
     */
    public final void pauseViews() {
        if (presenter != null) {
            presenter.pause();
        }

        if (daView != null) {
            daView.pause();
        }

        for (BaseView baseView : attachedViews) {
            baseView.pause();
        }

        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
    }

    @Override
    public final SpectatorsContract.SpectatorsView createSpectatorsView(boolean animate) {
        spectatorsView = new SpectatorsCardView(getContext());

        // Zero width with weight 1 makes the spectators card fill whatever width the fixed 48dp
        // buttons leave in the top row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        spectatorsView.setLayoutParams(params);

        // Top-row children are all inserted at index 0, so their left-to-right order is the
        // reverse of the order in which the presenter creates them.
        topHolder.addView(spectatorsView, 0);

        if (animate) {
            spectatorsView.setAlpha(0.0f);
            spectatorsView.animate().alpha(1.0f).setDuration(300).start();
        }
        attachedViews.add(spectatorsView);

        return spectatorsView;
    }

    /**
     * The counterpart of pauseViews, reaching the same presenter, popup and widgets.
     */
    public final void resumeViews() {
        if (presenter != null) {
            presenter.resume();
        }

        if (daView != null) {
            daView.resume();
        }

        for (BaseView baseView : attachedViews) {
            baseView.resume();
        }
    }

    @Override
    public final BottomContract.BottomView createBottomView(boolean animate) {
        highlightButton = new LiveMoreButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Screen.dp(48), Screen.dp(48));
        params.weight = 0;
        highlightButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.highlight_circle_white));
        highlightButton.setLayoutParams(params);

        topHolder.addView(highlightButton, 0);

        if (animate) {
            highlightButton.setAlpha(0.0f);
            highlightButton.animate().alpha(1.0f).setDuration(300).start();
        }

        attachedViews.add(highlightButton);
        return highlightButton;
    }

    /**
     * Used when an overlay covers the player: it stops any pending spinner delay and hides the
     * spinner.
     */
    @Override
    public final void onOverlayShown() {
        if (progressDelay != null) {
            progressDelay.dispose();
            progressDelay = null;
        }
        progressBar.setVisibility(GONE);
    }

    public final ViewGroup getDonationAlertsContainer() {
        return null;
    }

    @Override
    public final Drawable getForeground() {
        return super.getForeground();
    }

    public final LiveContract.LivePresenter2 getPresenter() {
        return presenter;
    }

    public final Window getPlayerWindow() {
        return window;
    }

    @Override
    public final ExtraActionsContract.ExtraActionsView createDonationView(boolean animate) {
        donateView = new DonateView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        donateView.setLayoutParams(params);

        mainHolder.addView(donateView, 0);
        attachedViews.add(donateView);
        return donateView;
    }

    /**
     * Only one header popup exists at a time: an existing one is released and dismissed before a
     * new one is shown.
     */
    @Override
    public final DaContract.DaViewContract createHeaderView() {
        if (daView != null) {
            daView.release();
            daView.dismiss();
            daView = null;
        }

        daView = new DaView(getContext());
        // Clears the field when the popup is dismissed by any route, so later null checks skip it.
        daView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                daView.release();
                daView = null;
            }
        });

        // Shown as a popup window centered over the window that holds the top row, not as a child
        // of this frame.
        daView.showAtLocation(topHolder, Gravity.CENTER, 0, 0);
        return daView;
    }

    @Override
    public final AddButtonContract.ButtonView createAddButtonView(boolean animate) {
        addButton = new AddImgButtonView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Screen.dp(48), Screen.dp(48));
        params.weight = 0;
        addButton.setLayoutParams(params);
        topHolder.addView(addButton, 0);

        if (animate) {
            addButton.setAlpha(0.0f);
            addButton.animate().alpha(1.0f).setDuration(300).start();
        }

        attachedViews.add(addButton);
        return addButton;
    }

    /**
     * Besides releasing and dismissing the popup like the other paths, this one also calls reset
     * on it first.
     */
    @Override
    public final void onViewReset() {
        if (daView != null) {
            daView.reset();
            daView.release();
            daView.dismiss();
            daView = null;
        }
    }

    @Override
    public final UpcomingContract.UpcomingView createUpcomingView(boolean animate) {
        miscView = new UpcomingLayout(getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        miscView.setLayoutParams(params);
        mainHolder.addView(miscView, 0);
        attachedViews.add(miscView);
        return miscView;
    }

    /**
     * Opens the broadcast's menu, as a tap on its button does.
     */
    public final void showMenu() {
        if (highlightButton != null) {
            highlightButton.performClick();
        }
    }

    public final void updateHighlight() {
        if (highlightButton != null) {
            highlightButton.highlight();
        }
    }

    /**
     * A true argument fades the background out over 200 ms, cancelling any running fade first;
     * false hides it at once.
     */
    public final void animateBackImage(boolean fade) {
        if (fade) {
            backImage.animate().cancel();
            backImage.animate().alpha(0.0f).setDuration(200).start();
        } else {
            backImage.setAlpha(0.0f);
        }
    }

    /**
     * Closes at most one popup, in priority order: the header popup, then the write bar's popup,
     * then the gifts sheet. It returns whether anything closed; handleTouchUp uses that result to
     * keep a dismissing tap from also hiding the controls.
     */
    public final boolean dismissPopups() {
        boolean dismissed = false;
        if (daView != null) {
            daView.release();
            daView.dismiss();
            daView = null;
            dismissed = true;
        }

        if (!dismissed && (writeView != null)) {
            dismissed = writeView.closePopup();
        }

        if (!dismissed && (giftsView != null)) {
            dismissed = giftsView.hideIfShown();
        }

        return dismissed;
    }

    public final void showBackImage() {
        backImage.animate().cancel();
        backImage.setAlpha(1.0f);
    }

    /**
     * The spinner is suppressed while the gifts sheet is open or the text input is active.
     */
    public final boolean shouldShowProgress() {
        boolean shouldShow = giftsView == null || !giftsView.isSheetShown();

        if (writeView != null && writeView.isInputActive()) {
            shouldShow = false;
        }

        return shouldShow;
    }

    public final void resetPlayer() {
        if (presenter != null && presenter.getLiveStat() != null) {
            presenter.getLiveStat().onPlayerReset();
        }
    }

    /**
     * Tracks each gesture and decides whether children get it.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                touchDownX = ev.getRawX();
                // With controls hidden the gesture is taken from children, so the tap reaches
                // onTouchEvent and brings the controls back instead of hitting a hidden button.
                intercept = !controlsVisible;
                break;

            case MotionEvent.ACTION_MOVE:
                // A gesture whose DOWN went unseen takes its first MOVE as the start point.
                if (touchDownY == 0) {
                    touchDownY = ev.getRawY();
                    touchDownX = ev.getRawX();
                }
                break;

            case MotionEvent.ACTION_UP:
                handleTouchUp(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Multi-touch, cancel and outside events clear the start point, so the following
                // UP measures from 0 and is not counted as a tap unless it lands within tapSlop of
                // the screen origin.
                touchDownY = touchDownX = 0;
                break;
        }

        // Interception from a hidden-controls DOWN wins; otherwise the frame's default decision
        // applies.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The write bar is told about a size change only when the matcher reports that this view
        // is the active page.
        if (activePageProvider != null && activePageProvider.matches(this)) {
            if (writeView != null) {
                writeView.onParentSizeChanged();
            }
        }

        // The background scale is recomputed on every size change, which corrects a scale chosen
        // before layout.
        updateImageScale(backImage, w, h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (touchDownY == 0) {
                    touchDownY = event.getRawY();
                    touchDownX = event.getRawX();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touchDownY = touchDownX = 0;
                break;

            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;

            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                touchDownX = event.getRawX();
                // Returning true on DOWN makes this view the target for the rest of the gesture,
                // so its UP reaches handleTouchUp.
                return true;
        }

        return super.onTouchEvent(event);
    }

    public final void setActivePageProvider(LiveViewMatcher activePageProvider) {
        this.activePageProvider = activePageProvider;
    }

    @Override
    public final void setBackImage(String url) {
        // Before layout both sizes are 0, which is not landscape, so the portrait rule applies
        // until onSizeChanged runs.
        updateImageScale(backImage, getWidth(), getHeight());
        backImage.load(url);
    }

    @Override
    public final void setForeground(Drawable d) {
        super.setForeground(d);
    }

    public final void setInnerCover(PreviewImageView innerCover) {
        this.innerCover = innerCover;
    }

    @Override
    public final void setPresenter(LiveContract.LivePresenter2 presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run before createWriteView, which passes the stored window to the write bar for its
     * keyboard popup.
     */
    public final void setWindow(Window window) {
        this.window = window;
    }

}
