/*
 * Shows one good as a square grid cell with its first photo, title and price, and opens the good's
 * screen when the cell is tapped. The constructor sets the click listener and the crop once. bind
 * then fills the cell, or hides it for a null item.
 */
package com.renrero.next.ui.holder.market;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.dto.common.Good;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.fragments.market.GoodFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GoodHolder extends BaseViewHolder<Object> implements View.OnClickListener {
    final TextView title;
    final TextView subtitle;
    final VKImageView image;

    public GoodHolder(ViewGroup parent) {
        super(R.layout.market_good_grid_item, parent);
        title = (TextView) findView(android.R.id.text1);
        subtitle = (TextView) findView(android.R.id.text2);
        image = (VKImageView) findView(android.R.id.icon);

        itemView.setOnClickListener(this);
        // Keeps the image square, and FOCUS_CROP around point (0.5, 0) keeps the top centre of the
        // photo when cropping.
        image.setAspectRatio(1);
        image.setActualScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        image.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
    }

    @Override
    public final void bind(Object item) {
        Good good = (Good) item;
        // INVISIBLE keeps the empty cell's place in the grid, unlike GONE.
        if (good == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        String photoUrl = null;
        // Only the first photo is used, at the size matching 176 dp. photoUrl stays null for a
        // null or empty photos array.
        if (good.photos != null && good.photos.length > 0) {
            photoUrl = good.photos[0].getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(176f)).getUrl();
        }
        image.load(photoUrl);
        title.setText(good.title);
        subtitle.setText(good.price);
    }

    @Override
    public final void onClick(View v) {
        // Ignores the tap when the bound item is null; otherwise opens the good screen with source
        // market and the good's owner id and id.
        if (getItem() != null) {
            new GoodFragment.Builder(GoodFragment.Builder.Source.market, ((Good) getItem()).ownerId, ((Good) getItem()).id)
                    .open(v.getContext());
        }
    }
}
