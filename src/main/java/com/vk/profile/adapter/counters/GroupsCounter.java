package com.vk.profile.adapter.counters;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.api.groups.GroupsGet;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.functions.Function;

public final class GroupsCounter extends CounterPreviewLoader<CounterPreview.Photos> {
   @Override
   protected final io.reactivex.j<CounterPreview.Photos> loadPreview(ExtendedUserProfile profile) {
      // The profile's uid goes in as the user_id parameter after construction, and the mapper
      // keeps one photo per group.
      GroupsGet request = new GroupsGet(0, 6, "groups", "photo_50,photo_100");
      int uid = profile.user.uid;
      request.putParam("user_id", uid);
      io.reactivex.j<CounterPreview.Photos> observable = ApiRequest.toUiObservable((ApiRequest)request, (ApiCallback2)null, 1, (Object)null).c((Function)GroupNamesMapper.instance);
      return observable;
   }
}
