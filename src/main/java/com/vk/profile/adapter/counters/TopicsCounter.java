package com.vk.profile.adapter.counters;

import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.board.BoardGetTopics;

import io.reactivex.Observable;

public final class TopicsCounter extends BaseCounter<CounterPreview.Text> {
   @Override
   protected final Observable<CounterPreview.Text> fetch(ExtendedUserProfile profile) {
      // Topics belong to communities, whose uid is the negative owner id; the board takes the group id.
      return new BoardGetTopics(-profile.user.uid, 0, 1).observe().map(result -> new CounterPreview.Text(result.topics.get(0).title, null, 2));
   }
}
