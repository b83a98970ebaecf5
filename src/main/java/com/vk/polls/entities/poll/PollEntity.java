/*
 * Immutable holder for a single Poll, set at construction and exposed through a getter.
 */
package com.vk.polls.entities.poll;

import com.vk.dto.polls.Poll;

public final class PollEntity {
   private final Poll poll;

   public PollEntity(Poll poll) {
      this.poll = poll;
   }

   public final Poll getPoll() {
      return this.poll;
   }
}
