/*
 * Maps a pagination list whose items are Group objects to a photo preview containing each group's
 * photo, keeping item order.
 */
package com.vk.profile.adapter.counters;

import com.vk.core.common.VkPaginationList;
import com.renrero.next.api.models.Group;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.functions.Function;

final class GroupNamesMapper implements Function<VkPaginationList, CounterPreview.Photos> {
   public static final GroupNamesMapper instance = new GroupNamesMapper();

   @Override
   public final CounterPreview.Photos apply(VkPaginationList list) {
      // Every item is cast to Group, so a non-Group item throws ClassCastException; no entries are
      // skipped.
      ArrayList photos = new ArrayList();
      Iterator iterator = list.getItems().iterator();

      while(iterator.hasNext()) {
         Object next = iterator.next();
         Group group = (Group)next;
         String photo = group.photo;
         photos.add(photo);
      }

      return new CounterPreview.Photos(photos);
   }
}
