/*
 * Shows a horizontally paged strip of application banners inside a feed row. The constructor wraps
 * a private BannerAdapter in an InfinitePagerAdapter and installs that on the pager. bind hands a
 * new application list to the adapter, which inflates one banner view per page and loads its
 * image. Tapping a banner opens the game card with the adapter's whole list and that banner's
 * index, so the card screen can page across the same set.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.imageloader.view.VKImageView;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.ui.pager.InfinitePagerAdapter;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.widget.ViewPagerInfinite;

import java.util.ArrayList;

public final class BannersHolder extends BaseViewHolder {

    private final ViewPagerInfinite pager;
    @NonNull
    private final String section;
    private final BannerAdapter adapter;

    public BannersHolder(@NonNull Context context, @NonNull String section) {
        super(R.layout.apps_banners, context);
        this.section = section;

        pager = (ViewPagerInfinite) findView(R.id.pager);
        // Keeps two pages on each side of the current one attached, so neighbouring banners are
        // already inflated and loading their images before the user swipes to them.
        pager.setOffscreenPageLimit(2);
        adapter = new BannerAdapter(this);
        pager.setAdapter(new InfinitePagerAdapter(adapter));
    }

    public final ViewPagerInfinite getPager() {
        return pager;
    }

    @Override
    public final void bind(Object item) {
        // Unchecked cast: the bound item must be an ArrayList of ApiApplication, or this line
        // throws ClassCastException.
        ArrayList<ApiApplication> apps = (ArrayList<ApiApplication>) item;
        adapter.setItems(apps);
    }

    private final class BannerAdapter extends PagerAdapter {

        private ArrayList<ApiApplication> items = new ArrayList<>();

        @NonNull
        private final BaseViewHolder holder;

        public BannerAdapter(@NonNull BaseViewHolder holder) {
            this.holder = holder;
        }

        public final void setItems(ArrayList<ApiApplication> items) {
            // The list is kept by reference, and notifyDataSetChanged makes the pager rebuild its
            // pages for the new count.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The object handed back by instantiateItem is the page view itself, so it can be
            // removed from the container directly.
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.apps_banners_item, container, false);
            VKImageView img = (VKImageView) view.findViewById(R.id.image);
            final ApiApplication app = items.get(position);
            img.load(app.bannerUrl);
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The index is looked up at click time in whatever list the adapter holds
                    // then, not taken from the position the page was built for.
                    GameCardActivity.openFromList(v.getContext(), section, "banner", items, items.indexOf(app));
                }
            });

            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the inflated view as the
            // page key.
            return view == object;
        }
    }
}
