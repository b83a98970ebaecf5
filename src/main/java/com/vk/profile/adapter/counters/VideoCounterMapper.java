/*
 * Builds an image preview from the thumbnail URL of the first pagination item, read as a
 * VideoFile, together with the video play icon drawable.
 */
package com.vk.profile.adapter.counters;

import com.vk.core.common.VkPaginationList;
import com.vk.dto.common.VideoFile;

import io.reactivex.functions.Function;

final class VideoCounterMapper implements Function<VkPaginationList, CounterPreview.Image> {
   public static final VideoCounterMapper instance = new VideoCounterMapper();

   @Override
   public final CounterPreview.Image apply(VkPaginationList list) {
      return new CounterPreview.Image(((VideoFile)list.getItems().get(0)).thumbUrl, com.renrero.next.R.drawable.ic_attachment_video_play);
   }
}
