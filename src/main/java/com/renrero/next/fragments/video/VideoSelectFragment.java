/*
 * Shows a paged list of one owner's uploaded videos, fetched page by page through VideoApi with
 * the owner id, and keeps it current from broadcasts. One receiver listens for the added-video
 * action on the local broadcast bus and for the upload-done action on the app context. Both
 * registrations are made in onCreate and undone in onDestroy. Finished uploads get their owner's
 * name and photo fetched before they are inserted on the UI thread.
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
import android.support.v4.content.LocalBroadcastManager;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.video.VideoApi;
import com.renrero.next.data.Friends;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Список загруженных видеозаписей пользователя (альбом -2).
 * Добавленные и только что загруженные видео вставляются в список по широковещательным сообщениям.
 */
public final class VideoSelectFragment extends BaseVideoListFragment {
	/**
	 * Puts the fixed album id, owner uid and select flag into the fragment arguments so they
	 * survive fragment recreation.
	 */
	public static VideoSelectFragment newInstance(int uid, boolean select){
		Bundle args=new Bundle();
		args.putInt("album_id", -2);
		args.putInt("uid", uid);
		args.putBoolean("select", select);
		VideoSelectFragment f=new VideoSelectFragment();
		f.setArguments(args);
		return f;
	}

	@NonNull
	@Override
	protected final ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
		return VideoApi.getUploadedVideos(getOwnerId(),offset,count);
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
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The upload broadcast is registered globally with a permission, so only senders holding
		// that permission reach this receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(videoReceiver, new IntentFilter("com.vkontakte.android.VIDEO_ADDED"));
		AppContextHolder.context.registerReceiver(videoReceiver, new IntentFilter("com.vkontakte.android.UPLOAD_DONE"), "com.renrero.next.permission.ACCESS_DATA", null);
	}

	@Override
	public final void onDestroy() {
		// Both registrations of the same receiver must be removed here, or the app context keeps a
		// reference to the destroyed fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(videoReceiver);
		AppContextHolder.context.unregisterReceiver(videoReceiver);
		super.onDestroy();
	}
	
	BroadcastReceiver videoReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			switch(intent.getAction()){
				case "com.vkontakte.android.VIDEO_ADDED":{
					// Events arriving before the list has loaded are ignored.
					if (loaded)insertVideo(VideoIntentHelper.getVideoFromIntent(intent));
					break;
				}
				case "com.vkontakte.android.UPLOAD_DONE":{
					Parcelable _v=intent.getParcelableExtra("result");
					// The instanceof test also rejects a missing extra, since null is never an
					// instance.
					if(_v instanceof VideoFile){
						final VideoFile vf=(VideoFile) _v;
						// Uploads by other owners are ignored.
						if (vf.ownerId ==getOwnerId() && loaded){
							// подгружаем имя и фото владельца перед вставкой в список
							Friends.getUsers(Arrays.asList(vf.ownerId), new Friends.GetUsersCallback() {
								@Override
								public void onUsersLoaded(final ArrayList<UserProfile> users) {
									// The lookup may finish after the fragment is detached; with
									// no activity the result is dropped.
									Activity activity=getActivity();
									if(activity==null)
										return;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// With an empty result the video is still inserted,
											// just without name or photo.
											if(users.size() > 0){
												vf.ownerName = users.get(0).fullName;
												vf.ownerPhoto = users.get(0).photo;
											}
											insertVideo(vf);
										}
									});
								}
							});

						}
					}
					break;
				}
			}
		}
	};

	public final void reload(){
		loadData();
	}
}
