/*
 * Builds the goods counter's photos preview from a GetMarketItems request for the profile's user
 * id.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.market.GetMarketItems;
import com.vk.dto.common.Good;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public final class MarketCounter extends BaseCounter<CounterPreview.Photos> {
   @Override
   protected final Observable<CounterPreview.Photos> fetch(ExtendedUserProfile profile) {
      // One thumbnail per good, in response order.
      return new GetMarketItems(profile.user.uid, 0, 6).observe().map(goods -> {
         // Each good adds its thumb, so the preview holds one url per good returned, and none for
         // an empty response.
         List<String> photos = new ArrayList<>();
         for (Good good : goods) photos.add(good.thumb);
         return new CounterPreview.Photos(photos);
      });
   }
}
