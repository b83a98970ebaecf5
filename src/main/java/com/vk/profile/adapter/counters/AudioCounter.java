package com.vk.profile.adapter.counters;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.audio.AudioGetRequest;

import io.reactivex.functions.Function;

public final class AudioCounter extends CounterPreviewLoader<CounterPreview.Text> {
   @Override
   protected final io.reactivex.j<CounterPreview.Text> loadPreview(ExtendedUserProfile profile) {
      AudioGetRequest request = new AudioGetRequest(profile.user.uid);
      // setCount(1) requests a single track, because the preview uses only the first one.
      io.reactivex.j<CounterPreview.Text> observable = ApiRequest.toUiObservable((ApiRequest)request.count(1), (ApiCallback2)null, 1, (Object)null).c((Function)AudioTrackMapper.instance);
      return observable;
   }
}
