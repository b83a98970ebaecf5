/*
 * Forwards each click on a view to the no-argument callback of the given PollSelectPhotoHolder,
 * which is read at click time.
 */
package com.vk.poll.adapters;

import android.view.View;

final class ClickListener implements View.OnClickListener {
   final PollSelectPhotoHolder holder;

   ClickListener(PollSelectPhotoHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      PollSelectPhotoHolder.getListener(this.holder).invoke();
   }
}
