package com.renrero.next.fragments.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.R;
import com.renrero.next.data.VKList;
import com.renrero.next.ui.LoadingView;

/**
 * An owner's videos, as its profile opens them: the "uid" argument names the owner (a community's is negative) and
 * "title" heads the list; the toolbar's search finds videos by their titles (VideoSearchFragment). The headset manager holds back its notification while this screen shows.
 */
public class VideosFragment extends VideoListFragment {

    @Override
    @NonNull
    protected ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        return VideoApi.getUserVideos(getOwnerId(), offset, count);
    }

    /** The search results laid over the list while the toolbar's search is open. */
    VideoSearchFragment search;
    /** The toolbar's search field; the results hide its keyboard when they come. */
    LoadingView searchField;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(getArguments().getCharSequence("title"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField = new LoadingView(getActivity(), new LoadingView.SearchListener() {
            @Override
            public void onSearchOpened(String query) {
                // After a rotation the retained search is back under the list, with its query and filters.
                search = (VideoSearchFragment) getChildFragmentManager().findFragmentById(R.id.content);
                if (search == null) {
                    search = VideoSearchFragment.newInstance(getArguments().getBoolean("select"));
                    getChildFragmentManager().beginTransaction().add(R.id.content, search).commitNow();
                }
                search.loadingView = searchField;
            }

            @Override
            public void onSearchChanged(String query) {
                if (search != null) search.setQuery(query);
            }

            @Override
            public void onSearchClosed(String query) {
                if (search != null) getChildFragmentManager().beginTransaction().remove(search).commitNow();
                search = null;
            }
        });
        if (getToolbar() != null) searchField.onCreateOptionsMenu(getToolbar().getMenu(), getActivity().getMenuInflater());
    }

    @Override
    public boolean onBackPressed() {
        return search != null && search.onBackPressed() || super.onBackPressed();
    }
}
