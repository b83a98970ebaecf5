/*
 * View holder that inflates a fixed layout and shows no item data, so binding it does nothing.
 */
package com.vk.poll.adapters;

import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class PollResultSpaceHolder extends BaseViewHolder {
   public PollResultSpaceHolder(ViewGroup parent) {
      super(R.layout.poll_result_space_view, parent);
   }

   @Override
   public final void bind(Object item) {
   }
}
