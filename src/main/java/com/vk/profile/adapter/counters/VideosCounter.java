/*
 * Counter that requests a video list with 0, 0 and false, sets owner_id to the profile's user id,
 * and maps the first video to an image preview.
 */
package com.vk.profile.adapter.counters;

import com.vk.api.video.VideoListRequest;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

public final class VideosCounter extends BaseCounter<CounterPreview.Image> {
   @Override
   protected final Observable<CounterPreview.Image> fetch(ExtendedUserProfile profile) {
      VideoListRequest request = new VideoListRequest(0, 0, false);
      request.putParam("owner_id", profile.user.uid);
      return request.observe().map(VideoCounterMapper.instance);
   }
}
