/*
 * Serves as the base class for the picker's screens, which draw into views owned by the hosting
 * activity rather than their own. It takes the host from the attaching Context, installs click,
 * refresh and load-more listeners on resume, clears them on pause, and routes them to overridable
 * hooks. When the view is destroyed it asks the host to save list state into a SparseArray, and it
 * hands that state back when the view is recreated, also persisting it in the instance bundle.
 * ControllerHost defines everything a screen may ask of the activity.
 */
package com.vk.music.attach.picker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.music.attach.presenter.PlaylistPresenter;
import com.vk.music.attach.presenter.ResultsPresenter;
import com.vk.music.attach.presenter.TrackPresenter;
import com.vk.music.view.EndlessScrollListener.LoadMoreListener;
import com.renrero.next.audio.MusicTrack;

import java.util.Collection;

public abstract class ControllerFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so every method that uses it must run between those
     * callbacks.
     */
    private ControllerHost mHost;
    /**
     * Holds the list state the host wrote in onDestroyView; it is kept on the instance and copied
     * into the saved bundle.
     */
    private SparseArray<Parcelable> mSavedState;

    /**
     * Открытие нового экрана
     */
    protected final void openScreen(@NonNull Class<? extends ControllerFragment> screen) {
        openScreen(screen, null);
    }

    /**
     * Открытие нового экрана
     */
    protected final void openScreen(@NonNull Class<? extends ControllerFragment> screen, @Nullable Bundle args) {
        mHost.navigate(this, screen, args);
    }

    public void setTitle(@NonNull String title) {

    }

    public boolean onBackPressed() {
        return false;
    }

    protected void onBackClick() {

    }

    protected void onCloseClick() {

    }

    protected void onRefreshed() {

    }

    protected void onLoadMore() {

    }

    protected final ControllerHost getControllerHost() {
        return mHost;
    }

    protected final void finish() {
        mHost.showContent();
    }

    protected void onSetupViews(@Nullable Bundle savedInstanceState) {

    }

    protected void onStartPresenter() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching Context must implement ControllerHost, otherwise this cast throws
        // ClassCastException.
        mHost = (ControllerHost) context;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclass setup runs before any saved state is handed back to the host.
        onSetupViews(savedInstanceState);
        // State kept in memory from onDestroyView wins over the bundle. The bundle is read only
        // when this instance holds no state of its own.
        if (mSavedState == null && savedInstanceState != null) {
            mSavedState = savedInstanceState.getSparseParcelableArray("Controller.key.recyclerState");
        }
        if (mSavedState != null) {
            mHost.restoreState(mSavedState);
        }
        // The base Fragment returns no view here, so the screen's content lives entirely in
        // host-owned views.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Keep the list state so it can be restored when the view is recreated
        if (mSavedState == null) {
            mSavedState = new SparseArray<>();
        }
        mHost.saveState(mSavedState);
        // Lets subclasses detach from presenters once the view is gone; AudioSearchFragment
        // removes its result listener here.
        onStartPresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHost = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing these on pause keeps a screen that is no longer in front from reacting to the
        // shared host controls.
        mHost.getBackButton().setOnClickListener(null);
        mHost.getCloseButton().setOnClickListener(null);
        mHost.setRefreshListener(null);
        mHost.setLoadMoreListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHost.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mHost.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        mHost.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshed();
            }
        });
        mHost.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The qualified call reaches the fragment's hook, whereas an unqualified
                // onLoadMore would call this listener method itself recursively.
                ControllerFragment.this.onLoadMore();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSavedState != null) {
            // Written under the same key that onCreateView reads, and only when state was
            // captured.
            outState.putSparseParcelableArray("Controller.key.recyclerState", mSavedState);
        }
    }

    /**
     * Implemented by the activity that hosts the screens. It exposes navigation, presenters, the
     * shared toolbar views, the single list slot and its state, and the switches between content,
     * error and empty.
     */
    public interface ControllerHost {

        void navigate(
                @NonNull ControllerFragment from,
                @NonNull Class<? extends ControllerFragment> screen,
                @Nullable Bundle args);

        @NonNull
        PlaylistPresenter getPlaylistPresenter();

        @NonNull
        ResultsPresenter getResultsPresenter();

        @NonNull
        TrackPresenter getTrackPresenter();

        @NonNull
        <T extends Fragment> T getRetained(@NonNull Class klass, @Nullable Bundle args);

        void removeFragment(@NonNull Class klass);

        void popFragment(@NonNull Class<?> class_);

        void replaceFragment(@NonNull Class<?> class_, @NonNull Bundle bundle);

        @NonNull
        Collection<MusicTrack> getSelectedTracks();

        boolean isTrackAttached(@NonNull MusicTrack track);

        void saveState(@NonNull SparseArray<Parcelable> state);

        void restoreState(@NonNull SparseArray<Parcelable> state);

        /**
         * One adapter slot is shared by all screens, and callers compare against it by identity
         * before replacing it.
         */
        @Nullable
        RecyclerView.Adapter getAdapter();

        void setAdapter(@Nullable RecyclerView.Adapter adapter);

        void setLoadMoreListener(@Nullable LoadMoreListener listener);

        void setRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener);

        ImageView getBackButton();

        ImageView getCloseButton();

        TextView getTitleView();

        EditText getSearchField();

        ImageView getSearchIcon();

        @Nullable
        Bundle getFragmentArgs(@NonNull Class<?> class_);

        void setProgressVisible(boolean visible);

        boolean hasQuery();

        void showError();

        void showEmpty();

        void showContent();
    }
}
