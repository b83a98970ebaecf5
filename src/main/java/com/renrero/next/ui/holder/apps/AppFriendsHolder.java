/*
 * Binds one list row that shows an application's screenshots, the friends who use it and its
 * description. bind reads an AppFriendsInfo item: the screenshots go to a horizontal strip run by
 * the nested ScreenshotsAdapter, up to four friend avatars are filled, and either the short or the
 * full description is chosen. The expanded flag lives on the item rather than on the holder, so it
 * survives view recycling. A click on the description or the expand link sets that flag and asks
 * the outer adapter to rebind the row. A click on the friends block opens the friend list instead.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;
import com.vk.imageloader.view.VKImageView;
import com.vk.lists.spacing.SpacingDecoration;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.fragments.people.GameFriendsFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class AppFriendsHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * The avatar slots. Their count caps how many friends get a picture, here four, whatever the
     * size of the friend list.
     */
    private static final int[] imageIds = {R.id.image0, R.id.image1, R.id.image2, R.id.image3};
    /**
     * Adapter of the enclosing list. It is notified after the description is expanded, so this row
     * is bound again with the new flag.
     */
    private final UsableRecyclerView.a_2 listener;
     private  View expandButton;
     private  VKImageView[] friendImages = new VKImageView[imageIds.length];
     private  View friendsBlock;
     private  ScreenshotsAdapter screenshotsAdapter = new ScreenshotsAdapter();
    private TextView description;
    private View divider;
    private TextView playingText;

    /**
     * Row model. expanded starts false and is set only by onClick. app and friends must be
     * non-null, because bind calls size() on friends and reads fields of app.
     */
    public static final class AppFriendsInfo {
      boolean expanded = false;
        ApiApplication app;
        ArrayList<UserProfile> friends;

        public AppFriendsInfo(ApiApplication app, ArrayList<UserProfile> friends) {
        this.app = app;
        this.friends = friends;
      }
    }

    public final class ScreenshotsAdapter extends UsableRecyclerView.a_2 {
        private ArrayList<Photo> photos = new ArrayList<>();

      /**
       * A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
       * The whole strip is then redrawn.
       */
      public final void setPhotos(ArrayList<Photo> arrayList) {
         this.photos = arrayList == null ? new ArrayList<>() : arrayList;
         notifyDataSetChanged();
       }

      @Override
      public final int getItemCount() {
        return this.photos.size();
      }

      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScreenshotViewHolder sh = (ScreenshotViewHolder) holder;
        // Picks the photo size that matches the requested width; that one size supplies both the
        // aspect ratio and the URL.
        ImageSize imageSize = this.photos.get(position).getImageByWidth(423);
        // A zero height would make the ratio infinite, so such a size sets neither the ratio nor
        // the image. Example: a 423 by 282 size gives a ratio of 1.5.
        if (imageSize.getHeight() != 0) {
            sh.image.setAspectRatio((float) imageSize.getWidth() / (float) imageSize.getHeight());
          sh.image.load(imageSize.getUrl());
        }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScreenshotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_screenshot, parent, false));
      }

        public final class ScreenshotViewHolder extends UsableRecyclerView.m {
        public VKImageView image;

          public ScreenshotViewHolder(View view) {
              super(view);
              this.image = (VKImageView) view.findViewById(R.id.image);
        }
      }
    }

    public AppFriendsHolder(@NonNull Context context, UsableRecyclerView.a_2 listener) {
      super(R.layout.apps_info_item, context);
      this.listener = listener;
      findView(R.id.friends_block).setOnClickListener(this);
      this.playingText = (TextView) findView(R.id.text_playing_friends);
      this.divider = findView(R.id.divider);
      for (int i = 0; i < imageIds.length; i++) {
         this.friendImages[i] = (VKImageView) findView(imageIds[i]);
       }
      // Screenshots scroll sideways in this row with 4 dp between items. Fixed size lets the list
      // skip a relayout of itself when its contents change.
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
      RecyclerView recycle = (RecyclerView) findView(R.id.recycle);
        recycle.setHasFixedSize(true);
        recycle.setLayoutManager(layoutManager);
        recycle.addItemDecoration(new SpacingDecoration(Screen.dpToPx(4.0F)));
        recycle.setAdapter(this.screenshotsAdapter);
         this.friendsBlock = findView(R.id.friends_block);
         this.description = (TextView) findView(R.id.description);
         this.expandButton = findView(R.id.text_expand);
         this.description.setOnClickListener(this);
         this.expandButton.setOnClickListener(this);
    }

      @Override
      public final void bind(Object item) {
        AppFriendsInfo info = (AppFriendsInfo) item;
        this.screenshotsAdapter.setPhotos(info.app.screenshots);
        int showMax = 0;
        // The block shows for one or more friends; with none it is hidden, though
        // avatars and count text are still filled.
        if (info.friends.size() > 0) {
            this.friendsBlock.setVisibility(View.VISIBLE);
            this.divider.setVisibility(View.VISIBLE);
        } else {
            this.friendsBlock.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
        }
        // Example: with two friends, slots 0 and 1 show their photos and slots 2 and 3 are hidden.
        // With seven friends, all four slots show the first four friends.
        for (int i = 0; i < this.friendImages.length; i++) {
            String photo;
            VKImageView iv = this.friendImages[i];
            if (i < info.friends.size()) {
                iv.setVisibility(View.VISIBLE);
                if (i < 0 || i >= info.friends.size()) {
                    photo = null;
                } else {
                    photo = info.friends.get(i).photo;
                }
                iv.load(photo);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
        // The count uses the full list size, not the number of avatars, so seven friends read as
        // seven even though only four pictures show.
        this.playingText.setText(getQuantityString(R.plurals.games_friends_played, info.friends.size(), new Object[]{info.friends.size()}));
        // the full text is shown at once when it is barely longer than the short one
        if (!(info.app.description == null || info.app.shortDescription == null || info.app.description.length() > info.app.shortDescription.length() + 1)) {
            showMax = 1;
        }
        // Expanded rows and rows whose full text is short enough hide the expand link. The return
        // skips the short-text branch below.
        if (info.expanded || showMax != 0) {
            this.description.setText(info.app.description);
            this.expandButton.setVisibility(View.GONE);
            return;
        }
        this.description.setText(info.app.shortDescription);
        this.expandButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {
        // The friends block opens the full friend list of this item. Any other registered view,
        // the description or the expand link, counts as an expand click.
        if (v.getId() == R.id.friends_block) {
            new GameFriendsFragment.GameFriendsFragmentBuilder(((AppFriendsInfo) getItem()).friends).start(v.getContext());
            return;
        }
        // Only the first expand click changes state and triggers a rebind. Later clicks do
        // nothing, since no path sets expanded back to false.
        if (!((AppFriendsInfo) getItem()).expanded) {
            ((AppFriendsInfo) getItem()).expanded = true;
            this.listener.notifyDataSetChanged();
        }
    }
}
