package com.renrero.next.fragments.photos;

import android.content.Context;

import com.vk.dto.photo.PhotoAlbum;
import com.vk.navigation.NavigationBuilder;

/**
 * An album's photos (photos.get with its id), as the feed's album attachments and the profile's photos open it.
 */
public class PhotoAlbumFragment extends PhotoListFragment {

    public static final class PhotoAlbumFragmentBuilder extends NavigationBuilder {
        public PhotoAlbumFragmentBuilder(PhotoAlbum album) {
            super(PhotoAlbumFragment.class);
            args.putParcelable("album", album);
        }

        public void open(Context context) {
            start(context);
        }

        public void show(Context context) {
            start(context);
        }
    }
}
