package com.vk.profile.adapter.counters;

import com.vk.api.groups.GroupsGet;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

public final class SubscriptionsCounter extends BaseCounter<CounterPreview.Photos> {
   @Override
   protected final Observable<CounterPreview.Photos> fetch(ExtendedUserProfile profile) {
      // The public pages the user follows, as GroupsCounter reads the user's groups.
      GroupsGet request = new GroupsGet(0, 6, "publics", "photo_50,photo_100");
      request.putParam("user_id", profile.user.uid);
      return request.observe().map(GroupNamesMapper.instance);
   }
}
