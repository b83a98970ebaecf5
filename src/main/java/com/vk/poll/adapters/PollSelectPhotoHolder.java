/*
 * View holder whose whole item view, once bound, runs a no-argument callback on click through
 * ClickListener, which fetches the callback via the static getter.
 */
package com.vk.poll.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PollSelectPhotoHolder extends BaseViewHolder {
   private final Function0<Unit> listener;

   public PollSelectPhotoHolder(ViewGroup parent, Function0<Unit> listener) {
      super(R.layout.poll_select_photo_view, parent);
      this.listener = listener;
      // The software layer type makes this item view draw without hardware acceleration.
      this.itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }

   public static final Function0 getListener(PollSelectPhotoHolder holder) {
      return holder.listener;
   }

   @Override
   public final void bind(Object item) {
      // Items bound here must be Unit, or the cast throws ClassCastException.
      Unit unit = (Unit)item;
      this.itemView.setOnClickListener(new ClickListener(this));
   }
}
