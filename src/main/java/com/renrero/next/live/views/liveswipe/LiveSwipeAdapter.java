/*
 * Feeds the swipe pager one LiveView page per VideoOwner in the owners list and builds a
 * LivePresenter for each page. Each presenter is wired to the listeners and player objects taken
 * from the swipe presenter and view. The presenter and view fields must be set before the pager
 * first calls instantiateItem, because that method reads from both. Each created page stays in
 * liveViews until destroyItem releases and removes it, and the bulk methods act on every page in
 * that set. pendingOwnerId is used once: the first page whose owner id matches it is marked
 * seek-done, and then the id is cleared.
 */
package com.renrero.next.live.views.liveswipe;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.views.live.LivePresenter;
import com.renrero.next.live.views.live.LiveView;
import com.renrero.next.live.views.recommended.PresenterBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LiveSwipeAdapter extends PagerAdapter {

    /**
     * Set directly by the owning presenter; instantiateItem pulls the state, settings, stats, info
     * and lifecycle objects from it for every new page.
     */
    LiveSwipeContract.LiveSwipePresenter presenter;
    /**
     * Set directly by the owning presenter; supplies the shared player window and inner cover
     * given to every page.
     */
    LiveSwipeContract.LiveSwipeView2 view;
    /**
     * setOwners stores the caller's list itself, so the page count follows whatever the caller
     * adds or removes, and the caller must call notifyDataSetChanged after each change.
     */
    private List<VideoOwner> owners = new ArrayList<>();
    private boolean firstItemLoaded = false;
    private LiveViewMatcher pageProvider;
    /**
     * Pages currently attached to the container: added in instantiateItem and removed in
     * destroyItem.
     */
    private Set<LiveView> liveViews = new HashSet<>();
    private String referrer;
    private PresenterBinder recommendedListener;
    /**
     * Cleared after its first match so that no later page is marked seek-done.
     */
    private String pendingOwnerId;
    private long startTime;

    public final List<VideoOwner> getOwners() {
        return owners;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Compares by reference, so only the exact exceptMe instance keeps playing; each other page is
     * paused and shows its back image.
     */
    public final void stopOthers(LiveView exceptMe) {
        for (LiveView liveView : liveViews) {
            if (exceptMe != liveView) {
                liveView.pauseViews();
                liveView.showBackImage();
            }
        }
    }

    public final void setPageProvider(LiveViewMatcher pageProvider) {
        this.pageProvider = pageProvider;
    }

    public final void setRecommendedListener(PresenterBinder recommendedListener) {
        this.recommendedListener = recommendedListener;
    }

    public final void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the LiveView itself, so a page matches its key
        // only when they are the same instance.
        return view == o;
    }

    public final void setOwners(List<VideoOwner> owners) {
        this.owners = owners;
    }

    public final Set<LiveView> getLiveViews() {
        return liveViews;
    }

    public final void setPendingOwnerId(String pendingOwnerId) {
        this.pendingOwnerId = pendingOwnerId;
    }

    /**
     * Releases each page's views rather than pausing them; the presenter uses this during its full
     * teardown.
     */
    public final void pauseAll() {
        for (LiveView liveView : liveViews) {
            liveView.releaseViews();
        }
    }

    /**
     * Only pauses each page, so resumeAll can bring the pages back later.
     */
    public final void stopAll() {
        for (LiveView liveView : liveViews) {
            liveView.pauseViews();
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((LiveView) object).releaseViews();
        // Removed from liveViews so that the bulk methods and stopOthers stop touching a page the
        // pager has dropped.
        liveViews.remove((LiveView) object);
        container.removeView((View) object);
    }

    public final void resumeAll() {
        for (LiveView liveView : liveViews) {
            liveView.resumeViews();
        }
    }

    @Override
    public final int getCount() {
        return owners.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Finds the page's current index by matching its presenter's owner id against the list,
        // e.g. an owner moved from index 3 to 1 by a refresh gives 1; an owner no longer in the
        // list gives POSITION_NONE, so the pager destroys that page.
        int index = 0;

        for (VideoOwner ownr : owners) {
            if (ownr.id.equals(((LiveView) object).getPresenter().getOwner().id)) {
                return index;
            }
            index++;
        }

        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // position is below getCount, so it indexes the owners list directly.
        VideoOwner owner = owners.get(position);

        LiveView liveView = new LiveView(container.getContext());
        liveView.setTag(owner.id);
        liveView.setActivePageProvider(pageProvider);

        LivePresenter presenter = new LivePresenter(liveView);
        presenter.setProgressListener(this.presenter.getLiveState());
        presenter.setEventListener(this.presenter.getLiveSettings());
        presenter.setStatsTracker(this.presenter.getLiveStats());
        presenter.setCloseListener(this.presenter.getLiveInfo());
        presenter.setLifecycleHandler(this.presenter.getLifecycleHandler());
        presenter.setRecommendedPresenter(recommendedListener);
        // Every page gets the same start position from setStartTime.
        presenter.setStartPosition(startTime);
        if (pendingOwnerId != null) {
            if (pendingOwnerId.equals(owner.id)) {
                presenter.markSeekDone(true);
                pendingOwnerId = null;
            }
        }

        liveView.setPresenter(presenter);
        liveView.setWindow(view.getPlayerWindow());
        liveView.setInnerCover(view.getInnerCover());
        liveView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        liveView.getPresenter().showOwner(owner);

        // Only the first creation of page 0 sets the referrer, autoplays and loads the broadcast.
        // The flag stops a recreated page 0 from doing this again.
        if (position == 0 && !firstItemLoaded) {
            liveView.animateBackImage(false);
            liveView.getPresenter().showTitle(referrer);
            liveView.getPresenter().setAutoPlay(true);
            liveView.getPresenter().start();
            liveView.getPresenter().onStop();
            firstItemLoaded = true;
        } else {
            // Every later page is only prepared, without autoplay, until it is swiped to.
            liveView.getPresenter().setAutoPlay(false);
            liveView.getPresenter().start();
        }

        container.addView(liveView);
        // Tracked so that stopOthers and the bulk methods reach this page.
        liveViews.add(liveView);

        return liveView;
    }
}
