/*
 * Base for profile info list items. Subclasses give a layout type and create the matching view
 * holder, while the base stores an enabled flag, an offset, a span and a view type set by callers.
 */
package com.vk.profile.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import com.renrero.next.ui.holder.BaseViewHolder;

public abstract class BaseInfoItem {
   private boolean enabled;
   private int offset;
   private int span;
   private int viewType;

   public abstract int getLayoutType();

   /**
    * Returns no title for any index unless a subclass overrides it.
    */
   public String getSectionTitle(int index) {
      return null;
   }

   /**
    * Returns 0 unless a subclass overrides it; this is separate from the stored span field.
    */
   public int getSpanSize() {
      return 0;
   }

   public int getViewType() {
      return this.viewType;
   }

   public abstract BaseViewHolder<?> createHolder(ViewGroup parent);

   public void setViewType(int viewType) {
      this.viewType = viewType;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final int getOffset() {
      return this.offset;
   }

   public final void setOffset(int offset) {
      this.offset = offset;
   }

   public final int getSpan() {
      return this.span;
   }

   public final void setSpan(int span) {
      this.span = span;
   }

   public abstract static class ParcelableItem extends BaseInfoItem implements Parcelable {
   }
}
