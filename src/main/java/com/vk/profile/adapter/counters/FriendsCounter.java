package com.vk.profile.adapter.counters;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.api.users.UserMutualFriendsRequest;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.functions.Function;

public final class FriendsCounter extends CounterPreviewLoader<CounterPreview.Photos> {
   @Override
   protected final io.reactivex.j<CounterPreview.Photos> loadPreview(ExtendedUserProfile profile) {
      // Loads mutual friends for the profile's uid, and FriendNamesMapper turns them into a photos
      // preview.
      io.reactivex.j<CounterPreview.Photos> observable = ApiRequest.toUiObservable(new UserMutualFriendsRequest(profile.user.uid, 0, 6), (ApiCallback2)null, 1, (Object)null).c((Function)FriendNamesMapper.instance);
      return observable;
   }
}
