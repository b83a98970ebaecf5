/*
 * Feeds a list of cataloged gifts into a RecyclerView, one GiftItemView per gift, and highlights
 * the item whose gift id matches the presenter's selected gift. Callers fill the list through
 * getGifts and notify the adapter themselves. setItemSelected then toggles the highlight on a
 * visible item, using the RecyclerView captured when the adapter was attached.
 */
package com.renrero.next.live.views.gifts;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.views.gifts.item.GiftItemView;

import java.util.ArrayList;
import java.util.List;

public final class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, returned as is by getGifts; the adapter never fills it itself.
     */
    private final List<CatalogedGift> gifts = new ArrayList<>();
    private final GiftSheetContract.GiftSheetPresenter presenter;
    private RecyclerView recyclerView;

    public GiftAdapter(GiftSheetContract.GiftSheetPresenter presenter2) {
        this.presenter = presenter2;
    }

    public final List<CatalogedGift> getGifts() {
        return this.gifts;
    }

    public final int getItemCount() {
        return this.gifts.size();
    }

    /**
     * Ids are positions, so an item's id changes whenever the list is reordered.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView2) {
        super.onAttachedToRecyclerView(recyclerView2);
        this.recyclerView = recyclerView2;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // An item binds as selected only when the presenter has a selected gift with the same gift
        // id; with none selected, every item binds unselected.
        CatalogedGift catalogedGift = this.gifts.get(i);
        ((GiftItemView) viewHolder.itemView).bind(catalogedGift, this.presenter.getSelectedGift() != null && this.presenter.getSelectedGift().gift.id == catalogedGift.gift.id);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        GiftItemView giftItemView = new GiftItemView(viewGroup.getContext());
        giftItemView.setPresenter(this.presenter);
        // ViewHolder is abstract, hence the empty anonymous subclass around the item view.
        return new RecyclerView.ViewHolder(giftItemView) {
        };
    }

    /**
     * Looks the holder up in the attached RecyclerView, so the position must be laid out at the
     * time. The change is animated, unlike the instant state set during binding.
     */
    public final void setItemSelected(int position, boolean selected) {
        ((GiftItemView) this.recyclerView.findViewHolderForAdapterPosition(position).itemView).setSelected(selected, true);
    }
}
