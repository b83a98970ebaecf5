/*
 * Shows a photo grid split into a new-tags section of photos the user was tagged in and a section
 * of the album's own photos, both backed by the single inherited photos list. Each load asks for
 * tagged photos and album photos in one request. On a first or refreshing load the tagged photos
 * are put at the front of that list, so every index into the own-photos part is shifted by
 * taggedPhotos.size(). After each load the section ranges are recomputed and the adapter chain is
 * rebuilt. A click returns the photo to the caller in select mode, or else opens a tagged post
 * view or a photo viewer.
 */
package com.renrero.next.fragments.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.AppContextHolder;
import com.vk.dto.photo.Photo;
import com.vk.dto.photo.TaggedPhoto;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.PhotoViewer;
import com.renrero.next.UserProfile;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.photos.GetTaggedPhotosRequest;
import com.renrero.next.api.photos.GetTaggedPhotosRequest.GetTaggedPhotosResponse;
import com.renrero.next.fragments.PostViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class PhotoTagsFragment extends PhotoListFragment {
    /**
     * Tagged photos currently loaded; their count is the gap between shared-list indexes and
     * own-photo indexes.
     */
    private ArrayList<TaggedPhoto> taggedPhotos = new ArrayList<>();
    /**
     * Profiles from responses, keyed by id, used to find who placed a tag.
     */
    private SparseArray<UserProfile> userProfiles = new SparseArray<>();
    /**
     * Server-reported total of tagged photos; when it is larger than the loaded count, a show-all
     * row appears.
     */
    private int totalCount;
    private PhotoSection newTagsSection = new PhotoSection();
    private PhotoSection myPhotosSection;

    /**
     * Both sections start with placeholder ranges, no tagged photos and an own-photos range from 0
     * with no upper bound, until the first load sets real ranges.
     */
    public PhotoTagsFragment() {
        newTagsSection.title = AppContextHolder.context.getString(R.string.new_tags);
        newTagsSection.header = new SectionHeader(newTagsSection.title);
        newTagsSection.start = 0;
        newTagsSection.range = new ItemRange(0, 0);
        myPhotosSection = new PhotoSection();
        myPhotosSection.title = AppContextHolder.context.getString(R.string.user_photos_title_me);
        myPhotosSection.header = new SectionHeader(myPhotosSection.title);
        myPhotosSection.start = 0;
        myPhotosSection.range = new ItemRange(0, Integer.MAX_VALUE);
        sections.add(newTagsSection);
        sections.add(myPhotosSection);
    }

    @Override
    protected void loadData(int offset, int count) {
        // When not refreshing, the inherited offset also counts the prepended tagged photos, so
        // they are subtracted: with 3 tagged photos and offset 23 the request starts at 20, and
        // the next line clamps it at 0.
        int actualOffset = refreshing ? offset : (offset - taggedPhotos.size());
        actualOffset = Math.max(0, actualOffset);
        request = new GetTaggedPhotosRequest(actualOffset, count).setCallback(new ApiCallback<GetTaggedPhotosResponse>(this) {
            @Override public final void onSuccess(GetTaggedPhotosResponse getTaggedPhotosResponse) {
                album.size = getTaggedPhotosResponse.total.getTotal();
                // Tagged photos and profiles are replaced only on the first page or a refresh;
                // later pages only add own photos.
                final boolean replace = photos.size() == 0 | refreshing;
                if (replace) {
                    totalCount = getTaggedPhotosResponse.photos.getTotal();//Total tag photos count
                    if (replace)
                        taggedPhotos.clear();
                    taggedPhotos.addAll(getTaggedPhotosResponse.photos);
                    for (int i = 0; i < getTaggedPhotosResponse.profiles.size(); i++)
                        userProfiles.put(getTaggedPhotosResponse.profiles.keyAt(i), getTaggedPhotosResponse.profiles.valueAt(i));
                }
                // Hands the photos to the base list while the ranges are still the old ones, which
                // is why the adapter chain is rebuilt again below.
                onPhotosAdded(getTaggedPhotosResponse.total);
                if (replace)
                    photos.addAll(0, taggedPhotos);
                // Own photos begin right after the tagged ones, e.g. at index 3 when three tagged
                // photos are loaded.
                myPhotosSection.range = new ItemRange(taggedPhotos.size()
                        , Integer.MAX_VALUE);
                newTagsSection.range = new ItemRange(0, taggedPhotos.size());
                // An empty list rebuilds the adapter chain with the new ranges without adding any
                // photos.
                onPhotosAdded(Collections.<Photo>emptyList());
            }
        }).exec();
    }


    @Override
    public void applyItemOffsets(int itemIndex, Rect outOffsets, Rect inOffsets) {
        // Turns an own-photo item index into an index in the shared list, which begins with the
        // tagged photos.
        itemIndex += taggedPhotos.size();
        super.applyItemOffsets(itemIndex, outOffsets, inOffsets);
    }

    @Override
    protected void onPhotoClick(Photo photo) {
        // In select mode the photo goes back to the caller with owner_id and post_id copied from
        // the launching intent, or 0 when they are absent.
        if (getArguments().getBoolean("select")) {
            Intent result = new Intent();
            result.putExtra("photo", photo);
            Activity activity = getActivity();
            if (activity != null) {
                Intent i = activity.getIntent();
                if (i != null) {
                    int oid = i.getIntExtra("owner_id", 0);
                    int pid = i.getIntExtra("post_id", 0);
                    result.putExtra("owner_id", oid).putExtra("post_id", pid);
                }
            }
            setResult(Activity.RESULT_OK, result);
        } else {
            if (photo instanceof TaggedPhoto) {
                TaggedPhoto tp = (TaggedPhoto) photo;
                PostViewFragment.PostViewBuilder builder = new PostViewFragment.PostViewBuilder(photo);
                // The placer is null when its profile was not among the loaded profiles.
                builder.setPlacer(userProfiles.get(tp.placerId));
                builder.setTagId(tp.tagId);
                builder.start(getActivity());
            } else {
                // The viewer gets only the own photos, so the position is shifted: with 3 tagged
                // photos, the photo at shared index 5 opens at 2.
                viewer = new PhotoViewer(getActivity(), photos.subList(taggedPhotos.size(), photos.size()), photos.indexOf(photo) - taggedPhotos.size(), this);
                viewer.setTitle(album.title);
                viewer.setTotalCount(album.size);
                viewer.setAlbum(album.ownerId, album.id);
                viewer.show();
            }
        }
    }

    @Override
    public void onPhotosAdded(List<Photo> result) {
        super.onPhotosAdded(result);
        // The chain is rebuilt from scratch each time so that headers and the show-all row follow
        // the current counts.
        adapter.removeAllAdapters();
        if (hasHeader)
            adapter.addAdapter(new ProgressItem());
        // Section headers appear only when tagged photos exist; otherwise only the own-photos grid
        // is shown.
        if (taggedPhotos.size() > 0) {
            //New tags section
            adapter.addAdapter(newTagsSection.header);
            adapter.addAdapter(newTagsSection.range);
            if (totalCount > taggedPhotos.size())
                adapter.addAdapter(new LoadMoreAdapter());
            adapter.addAdapter(myPhotosSection.header);
        }
        adapter.addAdapter(myPhotosSection.range);
    }


    @Override
    protected void onRefresh() {
        reload();
    }

    /**
     * Row that opens the full album view with its album header hidden.
     */
    private final class LoadMoreHolder extends UsableRecyclerView.m implements UsableRecyclerView.Clickable {
        LoadMoreHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.load_more_comments, listView, false));
            ((TextView) itemView.findViewById(R.id.loadmore_text)).setText(R.string.show_all);
        }

        @Override
        public final void onClick() {
            Bundle bundle = new Bundle();
            bundle.putParcelable("album", album);
            bundle.putBoolean("no_album_header", true);
            new NavigationBuilder(com.renrero.next.fragments.photos.PhotoAlbumFragment.class, bundle)
                    .start(getActivity());
        }

    }

    /**
     * Adapter with a single show-all row; binding does nothing because the holder sets its text
     * when it is created.
     */
    private final class LoadMoreAdapter extends UsableRecyclerView.a_2 {
        @Override public final int getItemCount() {
            return 1;
        }

        @Override public final int getItemViewType(int position) {
            return 100500;
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LoadMoreHolder();
        }
    }
}
