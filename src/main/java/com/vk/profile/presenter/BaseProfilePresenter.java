/*
 * Subclasses supply loadProfile. The PaginationHelper built in createPreloadCallback drives the
 * rest: it calls reload for the first page and loadNext for later ones, then hands each Observable
 * to onNewData, which subscribes and merges results into the entries. A full reload chains the
 * page load, onProfileLoaded and the first wall page. setOwnerPostsOnly instead sets wallOnly, so
 * the next reload fetches wall page zero alone. restoreState must set ownerId first, because the
 * wall, photo and delete requests all read it, and profile stays null until the first page
 * arrives.
 */
package com.vk.profile.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.vk.api.base.ApiRequest;
import com.renrero.next.audio.MusicTrack;
import com.vk.dto.photo.Photo;
import com.vk.lists.AbstractPaginatedView;
import com.vk.lists.PaginationHelper;
import com.renrero.next.audio.player.PlayerRefer;
import com.vk.newsfeed.contracts.ProfileContract;
import com.vk.newsfeed.presenters.NewsfeedPresenter;
import com.vk.profile.adapter.counters.CounterManager;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.PhotoViewer;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.photos.GetAlbumPhotos;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * A profile page's presenter: loads the page (loadProfile) and shows it, then pages its wall under
 * it, all posts or the owner's only, 20 a request. A pull to refresh loads both again.
 */
public abstract class BaseProfilePresenter<T extends ExtendedUserProfile> extends NewsfeedPresenter
        implements ProfileContract.ProfileView<T>, PaginationHelper.PageLoader<WallGet.Result> {

    private final ProfileActivities<T> view;
    protected int ownerId;
    private String referrer;
    protected T profile;
    /**
     * Read by loadNext on every request, so all pages after a switch use the same filter.
     */
    private boolean ownerPostsOnly;
    /** The next reload pages the wall again only (the wall filter changed). */
    private boolean wallOnly;
    private RecyclerView.Adapter adapter;
    private final CounterManager counterManager = new CounterManager();

    public BaseProfilePresenter(ProfileActivities<T> view) {
        super(view);
        this.view = view;
    }

    public final ProfileActivities<T> getView() {
        return view;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final String getReferrer() {
        return referrer;
    }

    /** The page's sections' item counts, loaded once each until cleared. */
    public final CounterManager getCounterManager() {
        return counterManager;
    }

    public final T getProfile() {
        return profile;
    }

    /** The page's whole list (the profile rows merged ahead of the wall). */
    public final void attachAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTitle() {
        return "wall";
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // A missing id reads as 0.
            ownerId = bundle.getInt("id", 0);
            referrer = bundle.getString("referrer");
            // The signed-in user's own page is opened as id 0.
            if (ownerId == 0 && bundle.getString("access_key") == null) {
                // This applies only when no access key came with the bundle; with one, the id
                // stays 0.
                ownerId = AuthManager.getCurrent().getUid();
            }
        }
        super.restoreState(bundle);
    }

    @Override
    public PaginationHelper createPreloadCallback() {
        // loadNext reads the page size back through helper.getPageSize, so each wall request asks
        // for 20 posts.
        return PaginationHelper.builder(this).setPageSize(20).setPreloadCount(5).bind((AbstractPaginatedView) view.getPaginatedView());
    }

    @Override
    public Observable<WallGet.Result> loadNext(int offset, PaginationHelper helper) {
        // The offset counts posts already loaded: offset 40 with size 20 asks for posts 41 to 60.
        // The filter "owner" limits the results to the owner's posts; null asks for all.
        return new WallGet(ownerId, offset, helper.getPageSize(), ownerPostsOnly ? "owner" : null, "photo_100").observe(null);
    }

    @Override
    public Observable<WallGet.Result> reload(final PaginationHelper helper, boolean isPullToRefresh) {
        // This path is taken only once a page is loaded; before that, the full path runs. The flag
        // is cleared first, so the next reload, such as a pull to refresh, loads both the page and
        // the wall.
        if (wallOnly && profile != null) {
            wallOnly = false;
            return loadNext(0, helper);
        }
        return loadProfile().flatMap(new Function<T, Observable<WallGet.Result>>() {
            @Override
            public Observable<WallGet.Result> apply(T loaded) {
                // The page is stored and shown before the wall request starts, so the head appears
                // even if the wall request then fails.
                onProfileLoaded(loaded);
                // A hidden or closed page has no wall to page.
                if (loaded.isContentHidden() || loaded.isDeactivated() || loaded.isBlocked()) {
                    // The empty result passes through onNewData like any page, which clears the
                    // old posts on reload.
                    return Observable.just(new WallGet.Result());
                }
                return loadNext(0, helper);
            }
        });
    }

    @Override
    public void onNewData(Observable<WallGet.Result> observable, final boolean isReload, final PaginationHelper helper) {
        view.addDisposable(observable.subscribe(new Consumer<WallGet.Result>() {
            @Override
            public void accept(WallGet.Result result) {
                if (isReload) {
                    // Clearing happens inside the success callback, so a failed reload keeps the
                    // old entries in place.
                    clear();
                }
                helper.setTotalCount(result.getTotal());
                updateEntries(result);
                // Paging stops on an empty page or once the entries reach the total. With a total
                // of 45, pages of 20, 20 and 5 bring the entries to 45, and no further request is
                // made.
                if (result.isEmpty() || getEntries().size() >= result.getTotal()) {
                    helper.setCanLoadMore(false);
                }
                view.setPostsCount(result.getTotal());
                view.hideWallProgress();
                // The empty placeholder is chosen from the entries after the merge, not from this
                // page alone.
                if (getEntries().isEmpty()) {
                    view.showEmptyItem();
                } else {
                    view.hideEmptyItem();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                L.d(error);
                // On failure only the progress indicator goes away; the entries and paging state
                // stay as they were.
                view.hideWallProgress();
            }
        }));
    }

    /** The page came: the screen shows it. Runs on the main thread. */
    protected void onProfileLoaded(T loaded) {
        // Stored first so that the wallOnly check and requestTrackPlayback see the new page.
        profile = loaded;
        view.showProfile(loaded);
        view.updatePostsItems();
    }

    @Override
    public void reloadProfile() {
        // Reloads only the page; the wall and its paging are left untouched.
        view.addDisposable(loadProfile().subscribe(new Consumer<T>() {
            @Override
            public void accept(T loaded) {
                onProfileLoaded(loaded);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                L.d(error);
            }
        }));
    }

    /** Shows all posts, or the owner's only, and pages the wall again. */
    public final void setOwnerPostsOnly(boolean ownerOnly) {
        // Choosing the current filter again triggers no reload.
        if (ownerOnly == ownerPostsOnly) {
            return;
        }
        ownerPostsOnly = ownerOnly;
        view.setWallSelectorState(ownerOnly);
        // The flag is set before the reload so that reload takes the wall-only path. If no helper
        // exists yet, the flag waits for the first reload.
        wallOnly = true;
        if (getPaginationHelper() != null) {
            getPaginationHelper().reload();
        }
    }

    /** Opens one of the page's sections ("photos", "audios", "videos" ...). */
    public final void showMessage(String section) {
        view.openSection(section);
    }

    public final void playTrack(MusicTrack track) {
        AudioFacade.play(track, PlayerRefer.DEFAULT, false);
    }

    /** Plays the page's tracks from the one with this id. */
    public final void requestTrackPlayback(int trackId) {
        if (profile == null) {
            return;
        }
        // The first track with a matching id wins. If its index is 2, playback starts at the third
        // track and keeps the whole list as the queue. When no id matches, nothing plays.
        for (int i = 0; i < profile.audios.size(); i++) {
            if (profile.audios.get(i).getTrackId() == trackId) {
                AudioFacade.playTracks(profile.audios, i, PlayerRefer.DEFAULT, false);
                return;
            }
        }
    }

    /** Shows the page's profile photos (album -6), from the newest. */
    public final void openPhoto(final Context context) {
        // Asks for up to 100 photos from offset 0.
        view.addDisposable(new GetAlbumPhotos(ownerId, -6, 0, 100).observe(null).subscribe(new Consumer<VKList<Photo>>() {
            @Override
            public void accept(VKList<Photo> photos) {
                // The viewer needs an Activity. With another kind of context, or with no photos,
                // nothing is shown.
                if (!photos.isEmpty() && context instanceof Activity) {
                    new PhotoViewer((Activity) context, photos, 0, new PhotoViewer.PhotoViewerBase()).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                L.d(error);
            }
        }));
    }

    /** Removes the page's photo (photos.deleteOwnerPhoto) and shows the page again. */
    public final void deletePhoto() {
        // On success, only the page is reloaded, which brings in the new photo state; the wall is
        // not paged again.
        view.addDisposable(new ApiRequest<Object>("photos.deleteOwnerPhoto").param("owner_id", ownerId).observe(null).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                reloadProfile();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                L.d(error);
            }
        }));
    }
}
