/*
 * Maps a list of UserProfile objects to a photo preview that holds each profile's photo value, in
 * list order.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.functions.Function;

final class FriendNamesMapper implements Function<VKList, CounterPreview.Photos> {
   public static final FriendNamesMapper instance = new FriendNamesMapper();

   @Override
   public final CounterPreview.Photos apply(VKList list) {
      // Every element is added as it is, including null photo values, and an empty list yields an
      // empty preview.
      ArrayList photos = new ArrayList();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Object next = iterator.next();
         String photo = ((UserProfile)next).photo;
         photos.add(photo);
      }

      return new CounterPreview.Photos(photos);
   }
}
