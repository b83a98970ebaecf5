/*
 * Counter that requests mutual friends of the profile's user with the arguments 0 and 6, then maps
 * them to a photo preview.
 */
package com.vk.profile.adapter.counters;

import com.vk.api.users.UserMutualFriendsRequest;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

public final class FriendsCounter extends BaseCounter<CounterPreview.Photos> {
   @Override
   protected final Observable<CounterPreview.Photos> fetch(ExtendedUserProfile profile) {
      return new UserMutualFriendsRequest(profile.user.uid, 0, 6).observe().map(FriendNamesMapper.instance);
   }
}
