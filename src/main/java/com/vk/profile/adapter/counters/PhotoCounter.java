package com.vk.profile.adapter.counters;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.podcasts.GetPodcastEpisodes;

import io.reactivex.functions.Function;

public final class PhotoCounter extends CounterPreviewLoader<CounterPreview.Text> {
   @Override
   protected final io.reactivex.j<CounterPreview.Text> loadPreview(ExtendedUserProfile profile) {
      // Loads GetPodcastEpisodes for the profile's uid, and PhotoMapper turns the first result
      // into the preview text.
      io.reactivex.j<CounterPreview.Text> observable = ApiRequest.toUiObservable(new GetPodcastEpisodes(profile.user.uid, 0, 1), (ApiCallback2)null, 1, (Object)null).c((Function)PhotoMapper.instance);
      return observable;
   }
}
