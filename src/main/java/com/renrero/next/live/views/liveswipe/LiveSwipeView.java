/*
 * Stacks three layers: a holder with a cover picture at the back, the pager of broadcast pages
 * over it, and a 120 dp recommended list along the bottom. Pages are found by the owner id they
 * are tagged with. The current page is the one whose owner sits at the pager's position. When a
 * swipe settles, every other page is stopped and the current one plays. Player callbacks that name
 * an owner reach that owner's page, and the start and end of a swipe are reported to the animation
 * controller.
 */
package com.renrero.next.live.views.liveswipe;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.dto.common.VideoFile;
import com.vk.media.player.video.PreviewImageView;
import com.vk.media.player.video.VideoTextureView;
import com.renrero.next.live.LivePlayer;
import com.renrero.next.live.LiveStateCallbacks;
import com.renrero.next.live.views.live.LiveView;
import com.renrero.next.live.views.recommended.RecommendedContract;
import com.renrero.next.live.views.recommended.RecommendedView;
import com.renrero.next.ui.layout.AbstractSwipeLayout;

/**
 * The live broadcasts swiped through sideways: a pager of LiveView pages (LiveSwipeAdapter), the
 * recommended broadcasts' list at the bottom, which LiveSwipeTransformer moves with the selected
 * page, and the cover shown while the first broadcast opens. As the player's host it puts the
 * video's texture into the page of the owner being played.
 */
public final class LiveSwipeView extends FrameLayout implements LiveSwipeContract.LiveSwipeView2,
        LivePlayer.LivePlayerHost, LiveViewMatcher, AbstractSwipeLayout.SwipeableChild {

    /**
     * Holds the cover and, when no page is current, the player's texture.
     */
    private final FrameLayout innerTextureHolder;
    private final PreviewImageView innerCover;
    private final ViewPager pager;
    private final RecommendedView recommendedView;
    private final LiveSwipeTransformer transformer = new LiveSwipeTransformer();
    private LiveSwipeContract.LiveSwipePresenter presenter;
    private LiveSwipeAdapter adapter;
    private LiveStateCallbacks liveAnimationController;
    private Window window;
    /**
     * Turns false in hide, and nothing here sets it back.
     */
    private boolean active = true;
    /**
     * The last state the pager reported; anything but idle counts as swiping.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public LiveSwipeView(Context context) {
        this(context, null);
    }

    public LiveSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerTextureHolder = new FrameLayout(context);
        innerCover = new PreviewImageView(context);
        innerTextureHolder.addView(innerCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(innerTextureHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pager = new ViewPager(context);
        // A generated id gives the pager the id it needs for its state to be saved and restored.
        pager.setId(View.generateViewId());
        pager.setPageTransformer(false, transformer);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        recommendedView = new RecommendedView(context);
        addView(recommendedView, new LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(120), Gravity.BOTTOM));
        transformer.setContainer(recommendedView);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The transformer gets both the new position and its page, which is null if that
                // page is not laid out yet.
                transformer.setSelection(position, getCurrentPage());
                recommendedView.setSelectedIndex(position);
                if (presenter != null) {
                    presenter.showControls();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only crossings between idle and moving are reported. Idle to dragging calls
                // onStarted once, settling back to idle calls onStopped once, and dragging to
                // settling calls neither.
                boolean wasIdle = scrollState == ViewPager.SCROLL_STATE_IDLE;
                scrollState = state;
                // While the pages move, the dialog keeps its own show and hide animation off.
                if (liveAnimationController != null) {
                    if (wasIdle && state != ViewPager.SCROLL_STATE_IDLE) {
                        liveAnimationController.onStarted();
                    } else if (!wasIdle && state == ViewPager.SCROLL_STATE_IDLE) {
                        liveAnimationController.onStopped();
                    }
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    LiveView page = getCurrentPage();
                    if (page != null && page.getPresenter() != null) {
                        // Other pages are stopped before the settled page is set to play by itself
                        // and started.
                        adapter.stopOthers(page);
                        page.getPresenter().setAutoPlay(true);
                        page.getPresenter().onPlay();
                    }
                }
            }
        });
    }

    /** The cover's picture for a video: its preview image. */
    public static String toVideoItem(VideoFile video) {
        return video.getPreviewImageUrl();
    }

    /** Shows the video's picture on the cover until its page plays. */
    public void bindVideo(String imageUrl, int width, int height) {
        innerCover.load(imageUrl);
    }

    private LiveView getCurrentPage() {
        // A position past the adapter's owners, such as before the list is filled, gives no page.
        if (adapter == null || pager.getCurrentItem() >= adapter.getOwners().size()) {
            return null;
        }
        return findPage(adapter.getOwners().get(pager.getCurrentItem()).id);
    }

    private LiveView findPage(String ownerId) {
        // Pages are looked up by the owner id set as their tag; a null id, or an owner whose page
        // is not attached, gives null.
        return ownerId == null ? null : (LiveView) pager.findViewWithTag(ownerId);
    }

    @Override
    public boolean matches(LiveView view) {
        // Null never matches, even when there is no current page.
        return view != null && view == getCurrentPage();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public PreviewImageView getInnerCover() {
        return innerCover;
    }

    public View getInnerTextureHolder() {
        return innerTextureHolder;
    }

    @Override
    public RecommendedContract.View2 getRecommendedView() {
        return recommendedView;
    }

    @Override
    public void setPagerAdapter(LiveSwipeAdapter adapter) {
        this.adapter = adapter;
        adapter.setPageProvider(this);
        // The adapter learns this view as its page provider before the pager asks it for pages.
        pager.setAdapter(adapter);
    }

    /** A broadcast has ended: the swipe screen goes away. */
    @Override
    public void hide() {
        // Hiding also marks the view inactive, which isActive then reports.
        active = false;
        setVisibility(GONE);
    }

    @Override
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        // The pager scrolls to the position with animation, which also runs the page-change
        // callbacks above.
        pager.setCurrentItem(selectedPosition, true);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public Window getPlayerWindow() {
        return window;
    }

    public void setLiveAnimationController(LiveStateCallbacks liveAnimationController) {
        this.liveAnimationController = liveAnimationController;
    }

    @Override
    public void setPresenter(LiveSwipeContract.LiveSwipePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LiveSwipeContract.LiveSwipePresenter getPresenter() {
        return presenter;
    }

    /** A swipe between broadcasts is under way. */
    public boolean isSwiping() {
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public boolean isVerticalSwipeStarted() {
        // This view never starts a vertical swipe; only paging counts as a swipe for the
        // surrounding layout.
        return false;
    }

    @Override
    public boolean isHorizontalSwipeStarted() {
        return isSwiping();
    }

    /** Back first closes what the current page has open; true when it did. */
    public boolean onBackPressed() {
        LiveView page = getCurrentPage();
        // With no current page, back is left to the caller.
        return page != null && page.dismissPopups();
    }

    public void startPlayback() {
        LiveView page = getCurrentPage();
        // Unlike a settled swipe, this plays the current page without stopping the others or
        // setting autoplay.
        if (page != null && page.getPresenter() != null) {
            page.getPresenter().onPlay();
        }
    }

    public void stopPlayback() {
        if (adapter != null) {
            // No page is passed as the one to keep, so none is spared.
            adapter.stopOthers(null);
        }
    }

    /** Opens the menu of the broadcast's page. */
    public void showOptions(String ownerId) {
        LiveView page = findPage(ownerId);
        if (page != null) {
            page.showMenu();
        }
    }

    /** Back online: the current broadcast loads again. */
    public void reload() {
        LiveView page = getCurrentPage();
        if (page != null && page.getPresenter() != null) {
            page.getPresenter().refresh();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    /** The report screen the pages open (request 4330) needs no answer here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        // Both release and destroy go only to the presenter, and do nothing before one is set.
        if (presenter != null) {
            presenter.release();
        }
    }

    public void destroy() {
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /** A new texture for the owner now bound to the player, laid into its page over its picture. */
    @Override
    public VideoTextureView getVideoView() {
        VideoTextureView textureView = new VideoTextureView(getContext());
        LiveView page = getCurrentPage();
        // The texture joins the current page's first child, or the holder when no page is current.
        // At index 1 it sits just above the child at index 0, which in the holder is the cover.
        ViewGroup parent = page != null ? (ViewGroup) page.getChildAt(0) : innerTextureHolder;
        parent.addView(textureView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textureView;
    }

    /** The owner's video shows: its page's picture fades out. */
    @Override
    public void onTitleChanged(String ownerId) {
        LiveView page = findPage(ownerId);
        if (page != null) {
            page.animateBackImage(true);
        }
    }

    @Override
    public void onStatusChanged(String status, String ownerId) {
        LiveView page = findPage(ownerId);
        if (page != null && page.getPresenter() != null) {
            page.getPresenter().showDescription(status);
        }
    }

    /** The player stopped for the owner: its page shows its picture again. */
    @Override
    public void onError(String ownerId) {
        LiveView page = findPage(ownerId);
        if (page != null) {
            page.showBackImage();
        }
    }

    @Override
    public void onUrlChanged(String ownerId) {
        // The cover is hidden once the player moves to a new address, whichever owner is named;
        // INVISIBLE keeps its space in the layout.
        innerCover.setVisibility(INVISIBLE);
    }
}
