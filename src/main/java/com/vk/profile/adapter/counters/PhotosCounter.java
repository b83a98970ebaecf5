/*
 * Builds the photos counter's one-image preview from the profile user's photos. The url is that of
 * the first returned photo's image, picked for a width of 130.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.photos.GetPhotos;
import com.renrero.next.data.VKList;
import com.vk.dto.photo.Photo;

import io.reactivex.Observable;

public final class PhotosCounter extends BaseCounter<CounterPreview.Image> {
   @Override
   protected final Observable<CounterPreview.Image> fetch(ExtendedUserProfile profile) {
      // The newest photo of the owner, shown without an overlay.
      return new GetPhotos(profile.user.uid, 0, 1).observe().map((VKList<Photo> list) -> new CounterPreview.Image(list.get(0).getImageByWidth(130).getUrl(), 0));
   }
}
