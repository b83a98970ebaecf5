/*
 * Shows the seller group of a good, with the group photo and name, and a details line with the
 * good's date, view count and category; tapping opens the group's profile. bind unpacks a
 * positional array and stores the owner id that onClick reads later.
 */
package com.renrero.next.ui.holder.market;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.Separators;
import com.vk.dto.common.Good;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class GoodCategoryHolder extends BaseViewHolder<Object[]> implements UsableRecyclerView.Clickable {
    int ownerId = 0;
    final VKImageView image;
    final TextView title;
    final TextView details;

    public GoodCategoryHolder(ViewGroup parent) {
        super(R.layout.good_group_category_holder, parent);
        image = (VKImageView) findView(android.R.id.icon);
        title = (TextView) findView(android.R.id.text1);
        details = (TextView) findView(android.R.id.text2);
    }

    @Override
    public final void bind(Object[] item) {
        // item must hold, in order, the Good, the group name, the group photo URL and the owner id
        // as an Integer; a different order fails with ClassCastException, and a null owner id
        // fails on unboxing.
        Good good = (Good) item[0];
        String groupName = (String) item[1];
        String groupPhoto = (String) item[2];
        ownerId = (Integer) item[3];
        title.setText(groupName);
        // The date and the pluralised view count are joined by a middle dot, then the category
        // string follows on a second line.
        details.setText(new StringBuilder(TimeUtils.formatDateTime(good.date, true))
                .append(Separators.middleDot())
                .append(itemView.getContext().getResources().getQuantityString(R.plurals.video_views, good.viewsCount, good.viewsCount))
                .append('\n')
                .append(itemView.getContext().getString(R.string.category, good.category)));
        image.load(groupPhoto);
    }

    @Override
    public final void onClick() {
        // ownerId keeps its initial 0 until bind runs, so taps on an unbound holder, or one bound
        // with owner 0, do nothing.
        if (ownerId != 0) {
            new ProfileActivities.ProfileBuilder(ownerId).open(itemView.getContext());
        }
    }
}
