/*
 * Grid cell for one gift in a category: it shows the gift image and a status line, and reports
 * taps to a listener. GiftsFragment creates it, sets its image size and click listener through the
 * chained setters, and calls bind for each position.
 */
package com.renrero.next.fragments.gifts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.ui.holder.BaseViewHolder;

final class GiftCatalogHolder extends BaseViewHolder<CatalogedGift> implements View.OnClickListener {

    private final VKImageView photo;
    private final TextView titleView;
    /**
     * imageSize starts at 0 until setImageSize is called. minSize comes from a dimension resource
     * and decides which image URL is loaded.
     */
    private int imageSize, minSize;
    private Consumer<CatalogedGift> clickListener;

    public GiftCatalogHolder(ViewGroup parent) {
        super(R.layout.gifts_catalog_item, parent);
        minSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.gift_category_min_size);
        photo = findView(R.id.photo);
        titleView = findView(R.id.title);

        photo.setOnClickListener(this);
        itemView.setOnClickListener(this);
        photo.setFixedSize(imageSize);
    }

    /**
     * Reapplies the fixed size only when it changes, so rebinding at the same size does no extra
     * work.
     */
    public GiftCatalogHolder setImageSize(int size) {
        if (size != imageSize) {
            imageSize = size;
            photo.setFixedSize(imageSize);
        }
        return this;
    }

    public GiftCatalogHolder setClickListener(Consumer<CatalogedGift> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bind(CatalogedGift item) {
        CatalogedGift gift = (CatalogedGift) item;
        // "Remains" styling needs a limited, enabled gift with a known positive count. For
        // example, remaining 0 or null falls back to the price text.
        final boolean hasRemains = gift.isLimited() && !gift.disabled && gift.remaining != null && gift.remaining > 0;
        photo.setAlpha(gift.disabled ? 0.5f : 1f);
        titleView.setTypeface(hasRemains ? Font.Medium.getTypeface() : null);
        titleView.setTextColor(hasRemains ? 0xff5181b8 : 0xff909499);
        // The text is picked in this order: disabled gives "unavailable", otherwise a remaining
        // count gives a plural for the remains, otherwise the price plural.
        titleView.setText(gift.disabled ? getString(R.string.unavailable) : hasRemains ? getQuantityString(R.plurals.gifts_remains, gift.remaining, gift.remaining) : getQuantityString(R.plurals.balance_votes, gift.price, gift.price));
        photo.load(gift.gift.getImageUrl(minSize));
    }

    @Override
    public void onClick(View v) {
        // Taps on the image and on the whole cell both send the bound gift; they do nothing when
        // no listener is set.
        if (clickListener != null)
            clickListener.accept(getItem());
    }
}
