/*
 * Counter that requests podcast episodes for the profile's user with the arguments 0 and 1, then
 * maps the result into a text preview.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.podcasts.GetPodcastEpisodes;

import io.reactivex.Observable;

public final class PhotoCounter extends BaseCounter<CounterPreview.Text> {
   @Override
   protected final Observable<CounterPreview.Text> fetch(ExtendedUserProfile profile) {
      return new GetPodcastEpisodes(profile.user.uid, 0, 1).observe().map(PhotoMapper.instance);
   }
}
