/*
 * Maps a list by reading its first element as a MusicTrack and building a text preview from its
 * title and artist; an empty list makes get(0) fail.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.VKList;

import io.reactivex.functions.Function;

final class AudioTrackMapper implements Function<VKList, CounterPreview.Text> {
   public static final AudioTrackMapper instance = new AudioTrackMapper();

   @Override
   public final CounterPreview.Text apply(VKList list) {
      return new CounterPreview.Text(((MusicTrack)list.get(0)).title, ((MusicTrack)list.get(0)).artist);
   }
}
