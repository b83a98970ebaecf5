/*
 * Shows the live chat as a bottom-anchored comment list plus a "new comments" badge, sized in
 * onMeasure to a fraction of its parent and kept at the newest comment until the user scrolls
 * away. The scroll listener sets userScrolled. While the flag is clear, scrollToEnd jumps to the
 * end with scrollToPosition and then a delayed scrollTask finishes the scroll. While it is set,
 * scrollToEnd reveals the badge instead, and tapping the badge clears the flag and jumps.
 * onMeasure computes newCommentsOffset, which onSizeChanged applies to the badge. Lifecycle calls
 * are forwarded to the presenter, and onDestroy cancels the badge animation and any pending
 * scrollTask.
 */
package com.renrero.next.live.views.chat;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.live.api.models.LiveEventModel;

public final class LiveChatView extends FrameLayout implements LiveChatContract.LiveChatView {
    private final LiveRecycleView commentList;

    private final FrameLayout newCommentsView;

    private final LinearLayoutManager layoutManager;

    /**
     * Posted 50 ms after each jump to the end, it scrolls a further 1000 px so the last row ends
     * fully visible. It does nothing while the list has no adapter or no items.
     */
    private Runnable scrollTask;

    private LiveChatContract.LiveChatPresenter presenter;

    /**
     * Set once the list is dragged, or once it comes to rest short of the last item. While it is
     * true, scrollToEnd shows the badge instead of moving the list.
     */
    private boolean userScrolled;

    /**
     * Horizontal shift for the badge, set in onMeasure to 8.5% of the offered width and applied in
     * onSizeChanged, so measurement must happen before it is used.
     */
    private int newCommentsOffset;

    /**
     * Fades the badge in or out over 300 ms, first clearing any animation still running on it.
     */
    private void setNewCommentsVisibility(boolean flag) {
        if (flag) {
            newCommentsView.clearAnimation();
            newCommentsView.setVisibility(View.VISIBLE);
            // The listener is reset to null so that a hide listener left from an earlier fade-out
            // cannot set the badge GONE after it has been shown again.
            newCommentsView.animate().alpha(1.0F).setDuration(300L).setListener(null).start();
        } else {
            newCommentsView.clearAnimation();
            newCommentsView.animate().alpha(0.0F).setDuration(300L).setListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    if (newCommentsView == null || newCommentsView.getContext() == null) {
                        return;
                    }
                    // The badge leaves layout only after the fade has finished, and its
                    // translationY is reset to 0 so the next showing starts unshifted.
                    newCommentsView.setVisibility(View.GONE);
                    newCommentsView.animate().translationY(0.0F).setListener(null).start();
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }

                @Override
                public final void onAnimationStart(Animator animator) {
                }
            }).start();
        }
    }

    @Override
    public final void scrollToEnd() {
        if (commentList != null) {
            if (userScrolled) {
                setNewCommentsVisibility(true);
            } else {
                // With 20 items this jumps to position 19, and the posted scrollTask then scrolls
                // the rest of the way so row 19 is fully on screen.
                commentList.scrollToPosition(commentList.getAdapter().getItemCount() - 1);
                commentList.postDelayed(scrollTask, 50L);
            }
        }
        ViewUtils.postDelayed(new Runnable() {
            @Override
            public final void run() {

            }
        }, 1000L);
    }

    @Override
    public final void addEvent(LiveEventModel liveeventmodel) {

    }

    @Override
    public final void updateList() {
        if (commentList == null) {
            return;
        } else {
            // Moves the list by one pixel, the same nudge onResume gives after the presenter
            // resumes.
            commentList.scrollBy(0, 1);
            return;
        }
    }

    @Override
    public final void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        // The listener is cleared before cancel so the fade-out listener cannot touch the badge
        // after destroy. Removing scrollTask stops a jump posted by scrollToEnd from firing later.
        newCommentsView.animate().setListener(null).cancel();
        commentList.removeCallbacks(scrollTask);
    }

    @Override
    public final void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public final void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
        if (commentList != null) {
            commentList.scrollBy(0, 1);
        }
    }

    public final LiveChatContract.LiveChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The chat takes a smaller share of the height when the view is taller than wide
        int height = (int) ((float)(MeasureSpec.getSize(heightMeasureSpec)) * (MeasureSpec.getSize(heightMeasureSpec) > MeasureSpec.getSize(widthMeasureSpec) ? 0.4F : 0.6F));
        // Width is always 83% of the offered width. In a 1080x1920 portrait slot the chat is 896
        // px wide and 768 px tall (0.4 of 1920), and newCommentsOffset is 91 px, which is half of
        // the 17% of width the view does not take.
        int width = (int) (0.83F * (float)(MeasureSpec.getSize(widthMeasureSpec)));
        newCommentsOffset = (int)(0.085F * (float)(MeasureSpec.getSize(widthMeasureSpec)));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The badge is shifted only when the height changed.
        if (oldh != h) {
            // Uses the newCommentsOffset computed by the last onMeasure.
            newCommentsView.setTranslationX(newCommentsOffset);
        }
    }

    @Override
    public final void setAdapter(LiveChatAdapter livechatadapter) {
        commentList.setAdapter(livechatadapter);
    }

    @Override
    public final void setPresenter(LiveChatContract.LiveChatPresenter livechatpresenter) {
        presenter = livechatpresenter;
    }

    public LiveChatView(Context context) {
        this(context, null);
    }

    private LiveChatView(Context context, AttributeSet attributeset) {
        this(context, null, 0);
    }

    private LiveChatView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, 0);
        View rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_chat, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        commentList = (LiveRecycleView) rootView.findViewById(R.id.liveChatRecycle);
        // New rows appear with no add animation, while rows moved by an insert slide over 150 ms.
        commentList.getItemAnimator().setAddDuration(0L);
        commentList.getItemAnimator().setMoveDuration(150L);
        // The first row gets an 80 dp top gap, the same 80 dp that is set as the fading edge
        // length below.
        commentList.addItemDecoration(new TopSpaceDecoration());

        commentList.resetFadingEdges(Screen.dp(80F), 0, 0, 0);

        newCommentsView = (FrameLayout) rootView.findViewById(R.id.liveChatNewComments);
        newCommentsView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(getContext());
        // stackFromEnd fills the list from the bottom, so a short chat sits against the lower edge
        // and each new comment pushes older ones up.
        layoutManager.setStackFromEnd(true);
        layoutManager.setRecycleChildrenOnDetach(true);

        commentList.setLayoutManager(layoutManager);
        commentList.setFadingEdgeLength(Screen.dp(80F));
        scrollTask = new Runnable() {
            @Override
            public final void run() {
                if (commentList == null || commentList.getAdapter() == null || commentList.getAdapter().getItemCount() <= 0) {
                    return;
                } else {
                    commentList.scrollBy(0, 1000);
                    return;
                }
            }
        };
        newCommentsView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The flag is cleared before scrollToEnd runs. In the other order, scrollToEnd
                // would just show the badge again instead of jumping.
                setNewCommentsVisibility(false);
                userScrolled = false;
                scrollToEnd();
            }
        });
        // Tracks whether the user has scrolled away from the newest comment
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerview, int newState) {
                super.onScrollStateChanged(recyclerview, newState);
                // For an empty list both sides are -1 (NO_POSITION and 0 - 1), so an idle empty
                // list counts as at the bottom. With 20 items and row 15 the last fully visible,
                // the list does not count as at the bottom.
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = commentList.getAdapter().getItemCount();

                    // Only an idle list with its last item fully visible counts as at the bottom.
                    // Dragging or settling always sets userScrolled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (lastVisible == itemCount - 1) {
                            setNewCommentsVisibility(false);
                            userScrolled = false;
                            return;
                        }
                        userScrolled = true;
                        return;
                    } else {
                        userScrolled = true;
                        return;
                    }
            }
        });

    }

    /**
     * Adds topOffset of space above layout position 0 only, leaving every other row with a top
     * offset of 0.
     */
    public final class TopSpaceDecoration extends RecyclerView.ItemDecoration {
        private int
                topOffset = Screen.dp(80F);

        public TopSpaceDecoration() {
        }

        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerview, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerview, state);
            if (recyclerview.getChildLayoutPosition(view) == 0) {
                rect.top = topOffset;
            } else {
                rect.top = 0;
            }
        }
    }
}
