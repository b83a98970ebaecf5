package com.vk.profile.adapter.counters;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.api.video.VideoListRequest;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.functions.Function;

public final class VideosCounter extends CounterPreviewLoader<CounterPreview.Image> {
   @Override
   protected final io.reactivex.j<CounterPreview.Image> loadPreview(ExtendedUserProfile profile) {
      VideoListRequest request = new VideoListRequest(0, 0, false);
      int uid = profile.user.uid;
      // owner_id is added after construction so the list belongs to the profile's user, and the
      // mapper reads only the first video.
      request.putParam("owner_id", uid);
      io.reactivex.j<CounterPreview.Image> observable = ApiRequest.toUiObservable((ApiRequest)request, (ApiCallback2)null, 1, (Object)null).c((Function)VideoCounterMapper.instance);
      return observable;
   }
}
