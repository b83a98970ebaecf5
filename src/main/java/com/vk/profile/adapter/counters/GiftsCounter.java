/*
 * Turns the profile user's gifts response into a photos preview whose urls keep the response's
 * order.
 */
package com.vk.profile.adapter.counters;

import com.vk.api.gifts.GiftsRequest;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.models.GiftItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public final class GiftsCounter extends BaseCounter<CounterPreview.Photos> {
   @Override
   protected final Observable<CounterPreview.Photos> fetch(ExtendedUserProfile profile) {
      // The three newest gifts' pictures.
      return new GiftsRequest(profile.user.uid, 0, 3).observe().map(gifts -> {
         // Each gift adds its thumbnail url to a new list, so an empty response gives an empty
         // preview.
         List<String> photos = new ArrayList<>();
         for (GiftItem gift : gifts) photos.add(gift.gift.thumbUrl);
         return new CounterPreview.Photos(photos);
      });
   }
}
