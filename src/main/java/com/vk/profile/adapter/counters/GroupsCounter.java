/*
 * Counter that requests groups with 0, 6 and the photo_50 and photo_100 fields, adds the profile's
 * user id as user_id, and maps the result to a photo preview.
 */
package com.vk.profile.adapter.counters;

import com.vk.api.groups.GroupsGet;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

public final class GroupsCounter extends BaseCounter<CounterPreview.Photos> {
   @Override
   protected final Observable<CounterPreview.Photos> fetch(ExtendedUserProfile profile) {
      GroupsGet request = new GroupsGet(0, 6, "groups", "photo_50,photo_100");
      request.putParam("user_id", profile.user.uid);
      return request.observe().map(GroupNamesMapper.instance);
   }
}
