/*
 * When the activity is created, this album screen starts loading if no data has been loaded yet,
 * and otherwise shows what it already holds.
 */
package com.renrero.next.fragments.fave;

import android.os.Bundle;

import com.renrero.next.fragments.photos.PhotoAlbumFragment;

public final class FaveInitFragment extends PhotoAlbumFragment {
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!dataLoaded)
            startLoading();
        else
            showContent();
    }
}
