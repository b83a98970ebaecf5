/*
 * Shows live chat events one at a time as animated cards along the bottom edge, over a bottom
 * scrim. addEvent only queues events. Once setPresenter starts a timer, each tick slides the
 * current card out, shows the most recently queued event, and dims or restores the scrim to match.
 * release stops that timer and cancels the card animation, and release, pause and resume are also
 * passed on to the presenter.
 */
package com.renrero.next.live.views.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.views.chat.a.CommentView;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public final class LiveEventBannerView extends FrameLayout implements LiveChatContract.LiveChatView {

    /**
     * Scrim alpha used while no card is shown; it starts at 0 and is read when the view is built
     * and on ticks that leave no card.
     */
    public static float baseAlpha;
    /**
     * Scrim alpha wanted while a card is visible; the tick compares against it, though the
     * animation itself targets the literal 0.35.
     */
    public static float dimmedAlpha = 0.35F;

    /**
     * Used as a stack: push and pop both work on the head, so the newest event is shown first. If
     * A then B are queued, the next tick shows B.
     */
    private final LinkedList<LiveEventModel> eventQueue;

    /**
     * Timer subscription made by setPresenter; disposing it in release stops the card rotation.
     */
    private io.reactivex.disposables.Disposable disposable;

    private LiveChatContract.LiveChatPresenter presenter;

    private FrameLayout scrimView;

    /**
     * Card now on screen, or null; it is cleared as soon as its exit animation starts.
     */
    private CommentView currentCard;

    /**
     * Last alpha the scrim was told to animate to, kept so a tick does not restart an animation
     * already heading there.
     */
    private float currentAlpha;

    public LiveEventBannerView(Context context) {
        this(context, null);
    }

    private LiveEventBannerView(Context context, AttributeSet attributeset) {
        this(context, null, 0);
    }

    private LiveEventBannerView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, 0);
        currentAlpha = 0.0F;
        eventQueue = new LinkedList<>();
        scrimView = new FrameLayout(context);
        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(120F));
        layoutparams.gravity = Gravity.BOTTOM;
        scrimView.setLayoutParams(layoutparams);
        scrimView.setBackgroundResource(R.drawable.scrim_bottom);
        addView(scrimView);
        currentAlpha = baseAlpha;
        scrimView.setAlpha(currentAlpha);
    }

    @Override
    public final void addEvent(LiveEventModel liveEvent) {
        // Only queues the event; nothing appears until the next timer tick.
        eventQueue.push(liveEvent);
    }

    @Override
    public final void updateList() {
    }

    @Override
    public final void scrollToEnd() {
    }

    @Override
    public final void release() {
        if (presenter != null) {
            presenter.release();
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        // The listener is removed before cancelling so the end callback does not fire and remove
        // the card during teardown.
        if (currentCard != null)
            currentCard.animate().setListener(null).cancel();
    }

    @Override
    public final void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public final void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public final LiveChatContract.LiveChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public final void setAdapter(LiveChatAdapter liveChatAdapter) {
    }

    @Override
    public final void setPresenter(LiveChatContract.LiveChatPresenter chatPresenter) {
        // Interval ticks arrive on the main thread, so the queue and views are touched from one
        // thread only.
        presenter = chatPresenter;
        // Every 3 seconds (after a 1 second delay) swap the shown card for the next queued event
        disposable = Observable.interval(1000L, 3000L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {

            @Override
            public final void onComplete() {
            }

            @Override
            public final void onError(Throwable throwable) {
            }

            @Override
            public final void onNext(Object obj) {
                if (currentCard != null) {
                    // Copied to a local so the end callback removes this card, even after
                    // currentCard points at its successor.
                    final CommentView card = currentCard;
                    card.animate().translationY(-100F).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            removeView(card);
                        }
                    }).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
                    currentCard = null;
                }
                if (eventQueue.size() > 0) {
                    LiveEventModel liveEvent = eventQueue.pop();
                    // LinkedList accepts null elements, so a queued null is popped and skipped,
                    // leaving no card for this tick.
                    if (liveEvent != null) {
                        currentCard = new CommentView(getContext());
                        currentCard.bind(liveEvent, false);
                        LayoutParams layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        layoutparams.gravity = Gravity.BOTTOM;
                        layoutparams.bottomMargin = Screen.dp(4F);
                        layoutparams.rightMargin = Screen.dp(130F);
                        currentCard.setLayoutParams(layoutparams);
                        addView(currentCard);
                        currentCard.setAlpha(0.0F);
                        currentCard.setTranslationY(100F);
                        // The 250 ms start delay matches the outgoing card's 250 ms exit, so the
                        // new card rises only after the old one has left.
                        currentCard.animate().alpha(1.0F).translationY(0.0F).setStartDelay(250L).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
                    }
                }
                // A visible card dims the scrim within 500 ms. With no card, the scrim waits 5 s
                // before fading back to baseAlpha, so a short gap does not make it flicker.
                if (currentCard != null) {
                    if (currentAlpha != dimmedAlpha) {
                        currentAlpha = dimmedAlpha;
                        scrimView.animate().alpha(0.35F).setStartDelay(0L).setDuration(500L).start();
                    }
                } else if (currentAlpha != baseAlpha) {
                    currentAlpha = baseAlpha;
                    scrimView.animate().alpha(currentAlpha).setStartDelay(5000L).setDuration(500L).start();
                }
            }
        });
    }

}
