/*
 * RecyclerView adapter over a list of BaseInfoItem objects, where each item supplies its own
 * layout type, span size and holder. The list passed in is kept by reference, not copied, so every
 * position lookup reads it directly. A holder is created by the first item whose layout type
 * matches the requested view type. Binding hands the item at a position to a BaseViewHolder.
 */
package com.vk.profile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.lists.BaseListAdapter;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import java.util.Iterator;
import java.util.List;

import me.brasavel.appkit.b.ImageLoadingAdapter;

public final class ProfileInfoAdapter extends BaseListAdapter<BaseInfoItem, RecyclerView.ViewHolder> implements SpanSizeLookup, ImageLoadingAdapter {
   private final List<BaseInfoItem> items;

   public ProfileInfoAdapter(List<? extends BaseInfoItem> items) {
      this.items = (List)items;
   }

   @Override
   public int getImageCountForItem(int position) {
      // Reports the item's stored view type as its image count.
      return this.items.get(position).getViewType();
   }

   @Override
   public String getImageURL(int position, int index) {
      // Uses the item's section title for the index as the image URL; the base item returns null.
      return this.items.get(position).getSectionTitle(index);
   }

   @Override
   public void b() {
   }

   @Override
   public int getSpanSize(int position) {
      return this.items.get(position).getSpanSize();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The layout type serves as the RecyclerView view type, which onCreateViewHolder matches
      // against.
      return this.items.get(position).getLayoutType();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      BaseViewHolder holder;
      // Holders of any other class are left unbound.
      if(viewHolder instanceof BaseViewHolder) {
         holder = (BaseViewHolder)viewHolder;
      } else {
         holder = null;
      }

      if(holder != null) {
         holder.bindItem(this.items.get(position));
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Object holder;
      lookup: {
         // Linear scan in which the first item with a matching layout type creates the holder; for
         // example, with items of types 1, 2 and 2, viewType 2 uses the second item.
         Iterator iterator = this.items.iterator();

         while(true) {
            if(!iterator.hasNext()) {
               // no item of this type: fall back to the first item's holder
               holder = this.items.get(0).createHolder(parent);
               break lookup;
            }

            Object next = iterator.next();
            BaseInfoItem item = (BaseInfoItem)next;
            if(item.getLayoutType() == viewType) {
               holder = item.createHolder(parent);
               break;
            }
         }
      }

      return (RecyclerView.ViewHolder)holder;
   }
}
