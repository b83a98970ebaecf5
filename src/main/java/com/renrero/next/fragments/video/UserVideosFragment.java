/*
 * Inserts a video into this user's list as soon as an upload for the same owner finishes,
 * alongside loading the list page by page by owner id. The receiver is registered on the
 * application context in onCreate and removed in onDestroy, so it lives exactly as long as the
 * fragment. On a matching upload it first loads the owner's profile, then switches to the UI
 * thread to fill in the owner's name and photo before inserting. The add and remove hooks pass
 * straight through to the base list's insert and delete.
 */
package com.renrero.next.fragments.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.data.Friends;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.Arrays;

public final class UserVideosFragment extends BaseVideoListFragment {

    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.vkontakte.android.UPLOAD_DONE":
                    Parcelable p = intent.getParcelableExtra("result");
                    if (p instanceof VideoFile) {
                        final VideoFile v = (VideoFile) p;
                        // Skips uploads from other owners, and also skips any upload that arrives
                        // before the list has loaded.
                        if (v.ownerId == getOwnerId() && loaded) {
                            Friends.getUsers(Arrays.asList(v.ownerId), new Friends.GetUsersCallback() {
                                @Override
                                public final void onUsersLoaded(final ArrayList<UserProfile> friends) {
                                    Activity context = getActivity();
                                    // The profile callback can arrive after the fragment has been
                                    // detached; with no activity left the video is dropped.
                                    if (context == null) return;
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // With no profile returned, the video is still
                                            // inserted, just without an owner name or photo.
                                            if (friends.size() > 0) {
                                                v.ownerName = friends.get(0).fullName;
                                                v.ownerPhoto = friends.get(0).photo;
                                            }
                                            UserVideosFragment.this.insertVideo(v);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Creates a new instance for the specified user
     */
    public static UserVideosFragment newInstance(int uid, boolean select) {
        Bundle args = new Bundle();
        args.putInt("album_id", -1);
        args.putInt("uid", uid);
        args.putBoolean("select", select);
        UserVideosFragment fragment = new UserVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    protected final ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        return VideoApi.getUserVideos(getOwnerId(), offset, count);
    }

    @Override
    final void addVideo(VideoFile video) {
        insertVideo(video);
    }

    @Override
    final void removeVideo(VideoFile video) {
        deleteVideo(video);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only senders holding this permission can reach the receiver. A null handler means
        // onReceive runs on the main thread.
        AppContextHolder.context.registerReceiver(uploadReceiver, new IntentFilter("com.vkontakte.android.UPLOAD_DONE"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public final void onDestroy() {
        // Must pair with the registration in onCreate, because the application context outlives
        // the fragment and would otherwise keep the receiver, and through it the fragment, alive.
        AppContextHolder.context.unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    public final void refresh() {
        setRefreshEnabled(false);
    }
}
