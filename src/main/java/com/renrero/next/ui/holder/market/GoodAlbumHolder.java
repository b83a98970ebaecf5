/*
 * Shows one market album as a grid cell with a cover image, a title and a pluralised goods count,
 * and opens that album's market screen when the cell is tapped. The constructor sets the click
 * listener and fixes the image's shape and crop once. After that, bind fills the cell, or hides
 * it, for each item.
 */
package com.renrero.next.ui.holder.market;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.dto.common.GoodAlbum;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.fragments.market.MarketFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GoodAlbumHolder extends BaseViewHolder<Object> implements View.OnClickListener {
    final TextView title;
    final TextView subtitle;
    final VKImageView image;

    public GoodAlbumHolder(ViewGroup parent) {
        super(R.layout.market_good_album_grid_item, parent);
        title = (TextView) findView(android.R.id.text1);
        subtitle = (TextView) findView(android.R.id.text2);
        image = (VKImageView) findView(android.R.id.icon);

        itemView.setOnClickListener(this);
        // Fixes the cover at 88:58 proportions, about 1.52 units of width per unit of height.
        // FOCUS_CROP with focus point (0.5, 0) keeps the top centre of the picture when it has to
        // crop.
        image.setAspectRatio(88f / 58f);
        image.setActualScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        image.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
    }

    @Override
    public final void bind(Object item) {
        GoodAlbum album = (GoodAlbum) item;
        // A null item hides the cell with INVISIBLE rather than GONE, so the empty cell still
        // takes its place in the grid.
        if (album == null) {
            itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        // photoUrl stays null when the album has no photo; otherwise it uses the size matching 176
        // dp of width.
        String photoUrl = null;
        if (album.photo != null) {
            photoUrl = album.photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(176f)).getUrl();
        }
        image.load(photoUrl);
        title.setText(album.title);
        subtitle.setText(getResources().getQuantityString(R.plurals.goods_count, album.count, album.count));
    }

    @Override
    public final void onClick(View v) {
        // Opens the album screen keyed by the album's owner id and album id, passing the album
        // title to the builder.
        new MarketFragment.AlbumFragmentBuilder(((GoodAlbum) getItem()).ownerId)
                .setAlbumId(((GoodAlbum) getItem()).id)
                .setTitle(((GoodAlbum) getItem()).title)
                .open(v.getContext());
    }
}
