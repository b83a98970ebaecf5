/*
 * Hosts a bottom sheet of gifts in a horizontal grid, with a balance label, a progress bar and a
 * send button that reads either cancel or send. Visibility is tracked in the hidden flag, which
 * setHidden, the sheet callbacks and a hide task posted at construction all write; the send button
 * slides in or out with it. onMeasure picks one or two grid rows from the available height and
 * fixes the view's height to fit them, and onSizeChanged applies that to the grid and the sheet's
 * peek height. User actions are passed to the presenter, which must be set before the first layout
 * or showing.
 */
package com.renrero.next.live.views.gifts;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.renrero.next.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LiveGiftsView extends CoordinatorLayout implements GiftSheetContract.GiftSheetView {
    private GridLayoutManager layoutManager;
    /**
     * Kept so cancelPending can remove it if it has not run yet.
     */
    private Runnable hideRunnable;
    /**
     * Last size seen by onSizeChanged; onMeasure and onSizeChanged redo their work only when the
     * size differs from it.
     */
    private int lastHeight;
    private int lastWidth;
    private FrameLayout sendButton;
    /**
     * True when a gift is chosen; decides whether a click on the send button sends or hides the
     * sheet.
     */
    private boolean buttonSelected;
    private GiftSheetContract.GiftSheetPresenter presenter;
    private int spanCount;
    private LiveBottomSheetBehavior sheetBehavior;
    private RecyclerView recyclerView;
    private TextView cancelText;
    private TextView sendText;
    private FrameLayout holder;
    private MaterialProgressBar progressBar;
    private TextView balanceText;
    private int contentHeight;
    private boolean hidden;
    /**
     * Set once the posted hide task has run; from then on each size change reapplies the hidden or
     * collapsed state to the sheet.
     */
    private boolean needsStateSync;

    public LiveGiftsView(Context context) {
        this(context, null);
    }

    private LiveGiftsView(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private LiveGiftsView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, 0);
        View inflate = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_gifts, this, true);
        this.sendButton = (FrameLayout) inflate.findViewById(R.id.liveGiftsSendButt);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.liveGiftsRecycle);
        this.cancelText = (TextView) inflate.findViewById(R.id.liveGiftsSendTextCancel);
        this.sendText = (TextView) inflate.findViewById(R.id.liveGiftsSendTextSend);
        this.balanceText = (TextView) inflate.findViewById(R.id.liveGiftsBalance);
        this.holder = (FrameLayout) inflate.findViewById(R.id.liveGiftsHolder);
        this.progressBar = (MaterialProgressBar) inflate.findViewById(R.id.liveGiftsProgress);
        // Both start far below the screen so nothing flashes before the posted hide task places
        // them; setHidden resets the sheet's offset when it is shown.
        this.sendButton.setTranslationY(2000f);
        this.holder.setTranslationY(2000f);
        // Unselected state: the button reads cancel, and send fades in only through
        // setButtonSelectedState.
        this.cancelText.setAlpha(1f);
        this.sendText.setAlpha(0f);
        this.sendButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // With a gift chosen the click sends it; otherwise the button acts as cancel and
                // hides the sheet.
                if (buttonSelected) {
                    if (presenter != null) {
                        presenter.sendGift();
                    }
                }
                else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });
        // Two rows to start; onSizeChanged replaces this with the span count worked out in
        // onMeasure.
        this.layoutManager = new GridLayoutManager(this.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        this.layoutManager.setRecycleChildrenOnDetach(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.sheetBehavior = LiveBottomSheetBehavior.from(this.holder);
        this.sheetBehavior.hideable = true;
        this.sheetBehavior.setBottomSheetCallback(new LiveBottomSheetBehavior.StateCallback() {
            @Override
            public final void onStateChanged(int state) {
                hidden = state == BottomSheetBehavior.STATE_HIDDEN;
            }

            @Override
            public final void onStateSettling(int state) {
                // The send button starts sliding away as soon as the sheet heads for hidden, not
                // when it arrives.
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    animateSendButton(false, true);
                    hidden = true;
                } else {
                    hidden = false;
                }
            }
        });
        // Starts the sheet hidden once the view is attached
        this.hideRunnable = new Runnable() {
            @Override
            public final void run() {
                // If the sheet is not attached when this runs, nothing happens and needsStateSync
                // stays false.
                if (holder != null && ViewCompat.isAttachedToWindow(holder)) {
                    sheetBehavior.updateState(BottomSheetBehavior.STATE_HIDDEN);
                    animateSendButton(false, false);
                    LiveGiftsView.this.needsStateSync = true;
                }
            }
        };
        this.post(this.hideRunnable);
        this.hidden = true;
    }

    /**
     * Hiding moves the button down by its own height and fades it; with animate the move and fade
     * run together for 140 ms, without it they apply at once.
     */
    private void animateSendButton(boolean show, boolean animate) {
        if (animate) {
            this.sendButton.animate().translationY(show ? 0f : (float) this.sendButton.getHeight()).setInterpolator(new DecelerateInterpolator()).setDuration(140).start();
            this.sendButton.animate().alpha(!show ? 0f : 1f).setInterpolator(new DecelerateInterpolator()).setDuration(140).start();
            return;
        }
        this.sendButton.setTranslationY(show ? 0f : (float) this.sendButton.getHeight());
        this.sendButton.setAlpha(!show ? 0f : 1f);
    }

    public final void onGiftsLoaded() {
        this.post(new Runnable() {
            @Override
            public final void run() {
                recyclerView.scrollBy(0, 0);
            }
        });
    }

    public final void onGiftsReset() {
        // Toggles the sheet. When it is hidden at the call, the presenter's pending send stat is
        // cancelled before the sheet is shown.
        if (this.hidden && this.presenter != null && this.presenter.getStat() != null) {
            this.presenter.getStat().cancelSending();
        }
        this.setHidden(!this.hidden);
    }

    public final boolean isSheetShown() {
        return !this.hidden;
    }

    public final void cancelPending() {
        // Drops the hide task if it is still queued, then asks the presenter to stop loading.
        if (this.hideRunnable != null) {
            this.removeCallbacks(this.hideRunnable);
        }
        if (this.presenter != null) {
            this.presenter.cancelLoading();
        }
    }

    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // While the sheet is hidden every touch is declined, so it reaches whatever lies under
        // this view.
        if (this.sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void onViewShown() {
        if (this.presenter != null) {
            this.presenter.onViewShown();
        }
    }

    public final void onViewHidden() {
        if (this.presenter != null) {
            this.presenter.onViewHidden();
        }
    }

    /**
     * Returns whether it started a hide; the hidden flag itself is updated later by the sheet
     * callbacks.
     */
    public final boolean hideIfShown() {
        if (!this.hidden) {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        } else {
            return false;
        }
    }

    public final GiftSheetContract.GiftSheetPresenter getPresenter() {
        return this.presenter;
    }

    /**
     * First and last visible positions, each -1 when nothing is laid out.
     */
    public final int[] getVisibleRange() {
        return new int[]{this.layoutManager.findFirstVisibleItemPosition(), this.layoutManager.findLastVisibleItemPosition()};
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: height 1920 with dp(118) = 236 gives 960 / 236 = 4 rows, clamped to 2; the
        // content height is then 2 × 118 + 48 + 56 + 7 = 347 dp. Any height too small for one row
        // still gets 1.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (!(this.lastWidth == width && this.lastHeight == height)) {
            this.spanCount = height / 2 / Screen.dp(118.0f);
            if (this.spanCount == 0) {
                this.spanCount = 1;
            }
            if (this.spanCount > 2) {
                this.spanCount = 2;
            }
            this.contentHeight = (this.spanCount * Screen.dp(118.0f)) + Screen.dp(48.0f) + Screen.dp(56.0f) + Screen.dp(7.0f);
        }
        // The height offered by the parent is replaced by the computed content height, which the
        // sheet also uses as its peek height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.contentHeight, MeasureSpec.EXACTLY));
    }

    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on a real size change; the row count from onMeasure is applied to the grid,
        // and gifts are requested if no adapter has been set yet.
        if (!(this.lastWidth == w && this.lastHeight == h)) {
            this.layoutManager.setSpanCount(this.spanCount);
            if (this.recyclerView.getAdapter() == null) {
                this.presenter.refreshGifts();
            }
            // Posted so the rebind happens after this layout pass, with the new row count in
            // place.
            this.post(new Runnable() {
                @Override
                public final void run() {
                    if (ViewCompat.isAttachedToWindow(LiveGiftsView.this) && recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
            this.sheetBehavior.setPeekHeight(this.contentHeight);
            // Only after the initial hide task has run, the sheet's stored state is reapplied
            // without animation to match the hidden flag.
            if (this.needsStateSync) {
                if (this.hidden) {
                    this.sheetBehavior.updateState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    this.sheetBehavior.updateState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        this.lastHeight = h;
        this.lastWidth = w;
    }

    public final void setAdapter(GiftAdapter giftAdapter) {
        this.recyclerView.setAdapter(giftAdapter);
    }

    public final void setBalance(int balance) {
        // The label is the balance prefix, the number and the plural word for that number, joined
        // with no spacing added here.
        this.balanceText.setText(this.getContext().getString(R.string.your_balance) + balance + this.getContext().getResources().getQuantityString(R.plurals.balance_votes_simple, balance));
        this.balanceText.animate().alpha(1f).setDuration(150).start();
    }

    public final void setButtonSelectedState(boolean selected) {
        // Does nothing when the state is unchanged, so repeated calls do not restart the 100 ms
        // crossfade between the cancel and send texts.
        if (this.buttonSelected != selected) {
            this.buttonSelected = selected;
            if (this.buttonSelected) {
                this.cancelText.animate().alpha(0f).setDuration(100).start();
                this.sendText.animate().alpha(1f).setDuration(100).start();
                this.sendButton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.header_blue));
                return;
            }
            this.cancelText.animate().alpha(1f).setDuration(100).start();
            this.sendText.animate().alpha(0f).setDuration(100).start();
            this.sendButton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.live_gift_send_button));
        }
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Showing reloads the balance through the presenter and collapses the sheet to its peek
        // height.
        if (!this.hidden) {
            this.presenter.loadBalance();
        }
        if (this.hidden) {
            this.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            this.animateSendButton(false, true);
            return;
        }
        this.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Undoes the offscreen offset set at construction the first time the sheet is shown.
        if (this.holder.getTranslationY() != 0f) {
            this.holder.setTranslationY(0f);
        }
        this.animateSendButton(true, true);
    }

    public final void setPresenter(GiftSheetContract.GiftSheetPresenter presenter) {
        this.presenter = presenter;
    }

    public final void setProgress(boolean progress) {
        if (progress) {
            this.progressBar.setVisibility(VISIBLE);
        }
        else {
            this.progressBar.setVisibility(GONE);
        }
    }
}
