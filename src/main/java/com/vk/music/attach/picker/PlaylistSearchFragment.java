/*
 * Shows playlist search results for the host's search field, fed by a retained SearchPresenter2.
 * Debounced queries go to the presenter, and its start and finish callbacks run updateViewState.
 * That method swaps the host's adapter between loading, error, empty and a merged results list.
 * The merged list stacks matching playlists, a global-search caption, other playlists and a
 * loading footer. The presenter is fetched from the host in onCreate, reloaded in onStart and
 * removed from the host in onDestroy. Back navigation replaces this screen with a collapsed
 * MusicAttachFragment, while an empty query or the close button only finishes it.
 */
package com.vk.music.attach.picker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vk.core.util.CollectionUtils;
import com.vk.core.util.InputUtils;
import com.vk.lists.AdapterMerger;
import com.vk.music.attach.screen.MusicAttachFragment;
import com.vk.music.attach.presenter.SearchPresenter2;
import com.vk.music.dto.Playlist;
import com.vk.music.dto.PlaylistLink;
import com.vk.music.dto.PlaylistSearchResult;
import com.vk.music.ui.playlists.PlaylistAdapter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;

import kotlin.Unit;

public final class PlaylistSearchFragment extends DebouncedSearchFragment implements SearchPresenter2.SearchListener {
    PlaylistAdapter   playlistsSection;
    PlaylistAdapter   searchPlaylistsSection;
    ToggleItemAdapter captionAdapter;
    AdapterMerger     resultsAdapter;
    ToggleItemAdapter emptyAdapter;
    ToggleItemAdapter errorAdapter;
    ToggleItemAdapter loadingAdapter;
    ToggleItemAdapter footerAdapter;
    SearchPresenter2  presenter;

    @NonNull
    private PlaylistAdapter createPlaylistsSection() {
        // The first callback opens the tapped playlist in PlaylistMusicFragment; the second
        // callback ignores its input and returns Unit.
        return new PlaylistAdapter((vkList, playlist) -> {
            // An imported playlist is opened as its source, keeping a link back to the copy
            if (playlist.original != null) {
                // The copy takes the source's id, owner and access key, and its link holds the
                // imported copy's id and owner. original is cleared so the opened playlist is not
                // redirected again.
                Playlist source = playlist.copy();
                source.id = playlist.original.playlistId;
                source.ownerId = playlist.original.ownerId;
                source.accessKey = playlist.original.accessKey;
                source.original = null;
                source.isImported = true;
                source.link = new PlaylistLink(playlist.id, playlist.ownerId);
                playlist = source;
            }

            Bundle args = new Bundle();
            args.putParcelable("PlaylistMusicController.arg.playlist", playlist);
            openScreen(PlaylistMusicFragment.class, args);
            return Unit.INSTANCE;
        }, (vkList, playlist) -> Unit.INSTANCE, R.layout.music_playlist_item1, true);
    }

    @Override
    protected void onStartPresenter() {
        super.onStartPresenter();
        // Detaches from the presenter; onSetupViews registers this screen again after setting the
        // query.
        presenter.removeListener(this);
    }

    @Override
    protected void onSetupViews(@Nullable Bundle savedInstateState) {
        super.onSetupViews(savedInstateState);

        // Adapters are built only once; since the instance is retained, later view setups reuse
        // them along with their contents.
        if (resultsAdapter == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            resultsAdapter = new AdapterMerger();
            resultsAdapter.setHasStableIds(true);
            playlistsSection = createPlaylistsSection();
            resultsAdapter.addAdapter(playlistsSection);
            captionAdapter = new ToggleItemAdapter(viewGroup -> {
                TextView cv = (TextView) inflater.inflate(R.layout.music_caption, viewGroup, false);
                cv.setText(R.string.music_caption_global_search);
                return cv;
            }, 1);
            resultsAdapter.addAdapter(captionAdapter);
            searchPlaylistsSection = createPlaylistsSection();
            resultsAdapter.addAdapter(searchPlaylistsSection);
            footerAdapter = new ToggleItemAdapter(inflater, R.layout.music_footer_loading, 3);
            resultsAdapter.addAdapter(footerAdapter);

            errorAdapter = new ToggleItemAdapter(viewGroup -> {
                View view = inflater.inflate(R.layout.appkit_error, viewGroup, false);
                // Retry shows the loader right away; the reloaded result comes back through the
                // listener callbacks.
                view.findViewById(R.id.error_retry).setOnClickListener(v -> {
                    getControllerHost().setAdapter(loadingAdapter);
                    presenter.reload();
                });
                return view;
            }, 0);

            emptyAdapter = new ToggleItemAdapter(viewGroup -> {
                View view = inflater.inflate(R.layout.appkit_empty, viewGroup, false);
                ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.music_playlists_search_empty_text);
                return view;
            }, 0);

            loadingAdapter = new ToggleItemAdapter(inflater, R.layout.music_loader, 0);
        }

        getControllerHost().getBackButton().setImageResource(R.drawable.ic_back_24);
        getControllerHost().getCloseButton().setImageResource(R.drawable.picker_ic_close_24);
        getControllerHost().getCloseButton().setVisibility(View.VISIBLE);
        getControllerHost().getSearchIcon().setVisibility(View.GONE);
        getControllerHost().getSearchField().setVisibility(View.VISIBLE);
        getControllerHost().getSearchField().setHint(R.string.music_hint_playlist_search);

        // After the query is set and the listener added, updateViewState draws whatever result the
        // presenter already holds, without waiting for a callback.
        presenter.search(getQueryText());
        presenter.addListener(this);

        updateViewState();

        InputUtils.showKeyboard(getControllerHost().getSearchField());
    }

    @Override
    public void onSearchResult(@NonNull SearchPresenter2 presenter, @NonNull PlaylistSearchResult result) {
        // Pages of results are appended to each section; an empty or missing list leaves that
        // section untouched.
        if (!CollectionUtils.isEmpty(result.getMatchingPlaylists())) {
            playlistsSection.addAll(result.getMatchingPlaylists());
        }
        if (!CollectionUtils.isEmpty(result.getOtherPlaylists())) {
            searchPlaylistsSection.addAll(result.getOtherPlaylists());
        }
        // The footer loader stays visible only while the presenter reports more loading.
        footerAdapter.setVisible(presenter.isLoading());
    }

    @Override
    public boolean onBackPressed() {
        Bundle bundle = new Bundle();
        // Returns to the attach screen with its search collapsed, then closes this screen.
        bundle.putBoolean("Search.expanded", false);
        getControllerHost().replaceFragment(MusicAttachFragment.class, bundle);
        finish();
        return true;
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Search.expanded", false);
        getControllerHost().replaceFragment(MusicAttachFragment.class, bundle);
        finish();
    }

    @Override
    protected void onCloseClick() {
        super.onCloseClick();
        finish();
    }

    @Override
    protected void onRefreshed() {
        super.onRefreshed();
        presenter.reload();
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();

        if (presenter.isLoading()) {
            presenter.loadMore();
        }
    }

    @Override
    protected void performSearch() {
        // The loader is shown before the new query is set and reloaded, so stale results are not
        // visible while searching.
        getControllerHost().setAdapter(loadingAdapter);
        presenter.search(getQueryText());
        presenter.reload();
    }

    @Override
    protected void onQueryEmpty() {
        // Clearing the query leaves the search screen entirely.
        finish();
    }

    @Override
    public void onSearchStarted() {
        updateViewState();
    }

    @Override
    public void onSearchFinished() {
        updateViewState();
    }

    private void updateViewState() {
        PlaylistSearchResult result = presenter.getResult();
        Throwable error = presenter.getError();

        // Cases run in order: with no result and no error the loader shows, and with no result but
        // an error the error view shows. A result with no playlists gives the empty view; any
        // other result fills the merged list. The adapter is swapped only when it differs, so a
        // repeated call does not reset the list.
        if (result == null) {
            if (error == null) {
                if (getControllerHost().getAdapter() != loadingAdapter) {
                    getControllerHost().setAdapter(loadingAdapter);
                }
            } else {
                if (getControllerHost().getAdapter() != errorAdapter) {
                    getControllerHost().setAdapter(errorAdapter);
                }
            }
        } else {
            // The pull-to-refresh progress is hidden once any result exists, empty or not.
            getControllerHost().setProgressVisible(false);
            if (result.isEmpty()) {
                if (getControllerHost().getAdapter() != emptyAdapter) {
                    getControllerHost().setAdapter(emptyAdapter);
                }
            } else {
                footerAdapter.setVisible(presenter.isLoading());
                // Unlike onSearchResult, this rebuilds both sections from the presenter's whole
                // result.
                playlistsSection.replaceAll(result.getMatchingPlaylists());
                // The global-search caption appears only when there are other playlists to follow
                // it.
                captionAdapter.setVisible(!CollectionUtils.isEmpty(result.getOtherPlaylists()));
                searchPlaylistsSection.replaceAll(result.getOtherPlaylists());

                if (getControllerHost().getAdapter() != resultsAdapter) {
                    getControllerHost().setAdapter(resultsAdapter);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the presenter reference and the built adapters across
        // configuration changes.
        setRetainInstance(true);
        presenter = getControllerHost().getRetained(SearchPresenter2.class, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
        // The retained presenter is dropped from the host together with this screen, so a new
        // search screen gets a fresh one.
        getControllerHost().removeFragment(SearchPresenter2.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the search.
        presenter.reload();
    }
}
