/*
 * Builds a text preview from the artist of the first list element, read as a MusicTrack, passing
 * null as the second text and 2.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.VKList;

import io.reactivex.functions.Function;

final class PhotoMapper implements Function<VKList, CounterPreview.Text> {
   public static final PhotoMapper instance = new PhotoMapper();

   @Override
   public final CounterPreview.Text apply(VKList list) {
      return new CounterPreview.Text(((MusicTrack)list.get(0)).artist, null, 2);
   }
}
