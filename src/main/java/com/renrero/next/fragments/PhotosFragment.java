package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.Screen;
import com.vk.dto.photo.Photo;
import com.vk.dto.photo.PhotoAlbum;
import com.vk.navigation.NavigationBuilder;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.PhotoViewer;
import com.renrero.next.R;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.photos.GetPhotos;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.fragments.photos.PhotoTagsFragment;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * An owner's photos, as its profile opens them: the "uid" argument names the owner (a community's is negative), whose
 * photos (photos.getAll, newest first) fill a grid a page at a time.
 */
public class PhotosFragment extends GridListFragment<Photo> {

    public PhotosFragment() {
        super(50);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(R.string.photos);
    }

    @Override
    protected void loadPage(int offset, int count) {
        currentRequest = new GetPhotos(getArguments().getInt("uid"), offset, count).setCallback(new FragmentApiCallback<>(this)).exec();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded)
            loadData();
    }

    /** On the user's own photos, when the profile allows the photos of the user, the toolbar opens them with the new tags. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int uid = getArguments().getInt("uid");
        if (getArguments().getBoolean("can_view_user_photos") && AuthManager.isCurrentUser(uid) && getToolbar() != null) {
            getToolbar().getMenu().add(R.string.user_photos_title_me).setOnMenuItemClickListener(item -> {
                PhotoAlbum album = new PhotoAlbum();
                album.ownerId = uid;
                album.id = -9000;
                album.title = getString(R.string.user_photos_title_me);
                Bundle args = new Bundle();
                args.putParcelable("album", album);
                new NavigationBuilder(PhotoTagsFragment.class, args).start(getActivity());
                return true;
            });
        }
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }

    @Override
    protected GridAdapter<?> createAdapter() {
        return new PhotosAdapter();
    }

    private final class PhotosAdapter extends GridAdapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoHolder holder = new PhotoHolder(parent);
            // A square cell a column wide: the image has no size of its own.
            holder.itemView.findViewById(R.id.image).getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels / getSpanCount();
            return holder;
        }
    }

    private final class PhotoHolder extends BaseViewHolder<Photo> implements UsableRecyclerView.Clickable {
        PhotoHolder(ViewGroup parent) {
            super(R.layout.attach_photo, parent);
        }

        @Override
        public void bind(Photo photo) {
            this.<VKImageView>findView(R.id.image).load(photo.getImageByWidth(Screen.dp(130)).getUrl());
        }

        /** A tap opens the viewer at the photo, the others loaded beside it. */
        @Override
        public void onClick() {
            new PhotoViewer(getActivity(), items, items.indexOf(item), new PhotoViewer.PhotoViewerBase()).show();
        }
    }
}
