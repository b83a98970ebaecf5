/*
 * Hosts the live-stream overlay as a FrameLayout that builds child views when the presenter asks
 * for them and passes lifecycle calls on to them. The chat and like-animation views are created
 * here, added at the bottom of the child stack and recorded in childViews. The spectators view is
 * supplied from outside through setExternalSpectatorsView and only handed back. Pause, resume and
 * destroy go first to the attached presenter and then to each recorded child. removeChildViews
 * detaches the recorded children but leaves the presenter attached. The other factory and state
 * callbacks do nothing here.
 */
package com.renrero.next.live.views.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.media.player.video.PreviewImageView;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.g.BottomContract;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.chat.LiveEventBannerView;
import com.renrero.next.live.views.da.DaContract;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.error.ErrorContract;
import com.renrero.next.live.views.extras.ExtraActionsContract;
import com.renrero.next.live.views.f.LikeAnimationView;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.gifts.GiftSheetContract;
import com.renrero.next.live.views.liveswipe.LiveViewMatcher;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.upcoming.UpcomingContract;
import com.renrero.next.live.views.write.WriteContract;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class LiveContainer extends FrameLayout implements LiveContract.LiveView {

    private LiveContract.LivePresenter2 presenter;

    private LiveEventBannerView chatView;
    private LikeAnimationView infoView;
    /**
     * Held weakly so this container does not keep the externally owned spectators view alive;
     * onDestroyView clears it to null.
     */
    private WeakReference<SpectatorsContract.SpectatorsView> spectatorsView;

    /**
     * Children that receive the pause, resume and destroy calls this container forwards; as a
     * HashSet, it does not keep the order in which children were added.
     */
    private Set<BaseView> childViews = new HashSet<>();

    /**
     * The only public constructor; it chains through the private ones, so the view is always built
     * with null attributes and a default style of 0.
     */
    public LiveContainer(@NonNull Context context) {
        this(context, null);
    }

    private LiveContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    private LiveContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, 0);
    }

    public void setExternalSpectatorsView(SpectatorsContract.SpectatorsView view) {
        spectatorsView = new WeakReference<>(view);
    }

    public void setWindow(Window window) {
    }

    public Window getPlayerWindow() {
        return null;
    }

    @Override
    public void setPresenter(LiveContract.LivePresenter2 presenter) {
        this.presenter = presenter;
    }

    public LiveContract.LivePresenter2 getPresenter() {
        return presenter;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }


    @Override
    public WriteContract.WriteScreen createWriteView(boolean keyboardSupport) {
        return null;
    }

    @Override
    public void showError(String title, String message, ErrorContract.RetryListener retryListener) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onBroadcastStart() {

    }

    @Override
    public GiftSheetContract.GiftSheetView createGiftsView(boolean keyboardSupport) {
        return null;
    }

    @Override
    public DonationContract.DonationView createCounterView(boolean keyboardSupport) {
        return null;
    }

    @Override
    public BottomContract.BottomView createBottomView(boolean keyboardSupport) {
        return null;
    }

    @Override
    public void onOverlayShown() {

    }

    @Override
    public ExtraActionsContract.ExtraActionsView createDonationView(boolean keyboardSupport) {
        return null;
    }

    @Nullable
    @Override
    public DaContract.DaViewContract createHeaderView() {
        return null;
    }

    @Override
    public AddButtonContract.ButtonView createAddButtonView(boolean keyboardSupport) {
        return null;
    }


    @Override
    public void onViewReset() {

    }

    @Override
    public UpcomingContract.UpcomingView createUpcomingView(boolean keyboardSupport) {
        return null;
    }

    @Override
    public void setBackImage(String url) {

    }


    public ViewGroup getDonationAlertsContainer() {
        return null;
    }

    /**
     * The presenter is paused before the children, and a null presenter is skipped so the children
     * are still paused.
     */
    @Override
    public void onPause() {
        if (presenter != null) presenter.pause();
        for (BaseView view : childViews) {
            view.onPause();
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) presenter.resume();
        for (BaseView view : childViews) {
            view.onResume();
        }
    }

    /**
     * After the presenter and each child are destroyed the set is emptied, so later pause or
     * resume calls reach no destroyed child.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.destroy();
        for (BaseView view : childViews) {
            view.onDestroyView();
        }
        childViews.clear();
        spectatorsView = null;
    }

    /**
     * Each child is destroyed and then detached from its parent, which assumes every recorded
     * BaseView is also a View with a ViewGroup parent.
     */
    @Override
    public void removeChildViews() {
        for (BaseView view : childViews) {
            view.onDestroyView();
            ((ViewGroup) ((View) view).getParent()).removeView(((View) view));
        }
        // Cleared after the loop rather than item by item, because removing from a HashSet while
        // iterating over it throws ConcurrentModificationException.
        childViews.clear();
    }

    public void setActivePageProvider(LiveViewMatcher provider) {
    }

    @Override
    public LiveChatContract.LiveChatView createChatView(boolean keyboardSupport) {
        chatView = new LiveEventBannerView(getContext());
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        chatView.setLayoutParams(params);
        // Index 0 puts the chat view first in the child order, so the FrameLayout draws it beneath
        // every child already added.
        addView(chatView, 0);
        childViews.add(chatView);
        return chatView;
    }

    @Override
    public LikeContract.LikeView createInfoView(boolean keyboardSupport) {
        // keyboardSupport is not read here; each call builds a new view and adds it to childViews,
        // and only the infoView field is replaced.
        infoView = new LikeAnimationView(getContext());
        FrameLayout.LayoutParams params = new LayoutParams(Screen.dp(150.0F), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Screen.dp(8.0F);
        // The negative right margin pushes the 150dp-wide column 48dp past the container's right
        // edge, so about 102dp of it stays on screen, 8dp above the bottom.
        params.rightMargin = Screen.dp(-48.0F);
        infoView.setLayoutParams(params);
        addView(infoView, 0);
        childViews.add(infoView);
        return infoView;
    }


    /**
     * Returns the view given to setExternalSpectatorsView, or null once that view has been
     * garbage-collected; setExternalSpectatorsView must have been called since the last
     * onDestroyView.
     */
    @Override
    public SpectatorsContract.SpectatorsView createSpectatorsView(boolean keyboardSupport) {
        return spectatorsView.get();
    }


    @Override
    public void setForeground(Drawable drawable) {
        super.setForeground(drawable);
    }

    @Override
    public Drawable getForeground() {
        return super.getForeground();
    }

    public void setInnerCover(PreviewImageView innerCover) {

    }
}
