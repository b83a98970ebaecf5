/*
 * Counter that requests one audio entry for the profile's user and maps the first track into a
 * text preview of its title and artist.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.audio.AudioGetRequest;

import io.reactivex.Observable;

public final class AudioCounter extends BaseCounter<CounterPreview.Text> {
   @Override
   protected final Observable<CounterPreview.Text> fetch(ExtendedUserProfile profile) {
      AudioGetRequest request = new AudioGetRequest(profile.user.uid);
      return request.count(1).observe().map(AudioTrackMapper.instance);
   }
}
