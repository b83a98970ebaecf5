/*
 * Shows a good's photos as a swipeable pager with a page indicator, and opens a full-screen photo
 * viewer when a page is tapped. The holder passes photo arrays into PhotoPagerAdapter and listens
 * to page changes to move the indicator. The adapter inflates one page view per photo. For each
 * page it builds a viewer whose callback works out where the tapped image sits on screen, giving
 * the viewer its start rectangle. GoodTabletHeaderHolder reuses the same adapter.
 */
package com.renrero.next.ui.holder.market;

import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;
import com.renrero.next.PhotoViewer;
import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.widget.GoodGalleryContainer;
import com.renrero.next.ui.widget.PageIndicator;
import com.renrero.next.ui.widget.StateListenersImageView;
import com.renrero.next.utils.BundleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GoodGalleryHolder extends BaseViewHolder<Photo[]> implements ViewPager.OnPageChangeListener {
    final ViewPager pager;
    final PageIndicator pageIndicator;
    final PhotoPagerAdapter adapter;
    final GoodGalleryContainer galleryContainer;

    public GoodGalleryHolder(ViewGroup parent) {
        super(R.layout.good_gallery, parent);
        pageIndicator = (PageIndicator) findView(R.id.page_indicator);
        pager = (ViewPager) findView(R.id.pager);
        adapter = new PhotoPagerAdapter(pager, this);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        galleryContainer = (GoodGalleryContainer) findView(R.id.goodGalleryContainer);
        galleryContainer.setIsTablet(false);
    }

    @Override
    public final void bind(Photo[] item) {
        // A null array becomes an empty one, so getCount returns 0 and the pager shows no pages.
        // The indicator appears only for two or more photos.
        if (item == null) {
            pageIndicator.setVisibility(View.GONE);
            adapter.setPhotos(new Photo[0]);
        } else {
            pageIndicator.setCountOfPages(item.length);
            pageIndicator.setVisibility(item.length > 1 ? View.VISIBLE : View.GONE);
            adapter.setPhotos(item);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Marks the page the user swiped to as selected in the indicator.
        pageIndicator.setSelectedPage(position, true);
    }


    /**
     * The adapter's pages are plain inflated views. instantiateItem returns the page view itself
     * as its key, so isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public static final class PhotoPagerAdapter extends PagerAdapter {
        private Photo[] photos = null;
        ViewPager pager;
        BaseViewHolder holder;

        public PhotoPagerAdapter(final ViewPager pager, BaseViewHolder makedholder) {
            super();
            this.pager = pager;
            this.holder = makedholder;
        }

        /**
         * Arrays.equals compares element by element, so rebinding the same photos skips
         * notifyDataSetChanged and keeps the existing pages; two nulls also count as equal.
         */
        public final void setPhotos(Photo[] photos) {
            if (!Arrays.equals(photos, this.photos)) {
                this.photos = photos;
                notifyDataSetChanged();
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final int getCount() {
            return photos == null ? 0 : photos.length;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, final int position) {
            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.good_photo_item, container, false);
            StateListenersImageView photoView = (StateListenersImageView) view.findViewById(R.id.image);
            // Asks for an image at least 480 px wide, or the container's measured width if that is
            // larger. For example, a 1080 px wide pager requests the size chosen for 1080, while
            // an unmeasured container (width 0) requests 480.
            final ImageSize size = photos[position].getImageByWidth(Math.max(480, container.getMeasuredWidth()));
            container.addView(view);
            container.requestLayout();
            photoView.load(size.getUrl());

            // Removes only the most recently added attach-state listener of the image view, if
            // there is one; earlier listeners stay.
            List<View.OnAttachStateChangeListener> currentListeners = photoView.getOnAttachStateChangeListeners();
            if (!currentListeners.isEmpty()) {
                photoView.removeOnAttachStateChangeListener(currentListeners.get(currentListeners.size() - 1));
            }
            // Copies the photos into a list when the page is built; the viewer opened from this
            // page gets that list and this page's position.
            final List<Photo> photoList = new ArrayList<Photo>();
            Collections.addAll(photoList, photos);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PhotoViewer viewer = new PhotoViewer(BundleUtils.getActivity(container.getContext()), photoList, position, new PhotoViewer.PhotoViewerBase() {
                        @Override
                        public void calculateRects(int page, Rect startRect, Rect endRect) {
                            // Only the page the pager is currently showing gets a start rectangle;
                            // for any other page, startRect is left as it was passed in.
                            if (v != null && pager != null && page == pager.getCurrentItem()) {
                                int[] loc = {0, 0};
                                v.getLocationInWindow(loc);
                                // Bounds of the image as it is fitted inside the page view
                                if (size.getHeight() == 0 || size.getWidth() == 0 || size.getHeight() == size.getWidth()) {
                                    // Zero width or height, or a square image, falls back to the
                                    // whole page view. This also keeps the divisions below from
                                    // dividing by zero.
                                    startRect.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
                                } else if (size.getWidth() > size.getHeight()) {
                                    // Landscape case: the image spans the full width and is
                                    // centred vertically. For example, a 1000x500 image in a
                                    // 1080x1080 view gives h = 540 and top = 270.
                                    int h = v.getWidth() * size.getHeight() / size.getWidth();
                                    int top = (v.getHeight() - h) / 2;
                                    startRect.set(loc[0], loc[1] + top, loc[0] + v.getWidth(), loc[1] + top + h);
                                } else if (size.getWidth() < size.getHeight()) {
                                    // Portrait case mirrors it: a 500x1000 image in a 1080x1080
                                    // view gives w = 540 and left = 270, at full height.
                                    int w = v.getHeight() * size.getWidth() / size.getHeight();
                                    int left = (v.getWidth() - w) / 2;
                                    startRect.set(loc[0] + left, loc[1], loc[0] + left + w, loc[1] + v.getHeight());
                                }
                            }
                        }
                    });
                    // The total is read from the adapter's current photos array at tap time, not
                    // from the copied photoList.
                    viewer.setTotalCount(photos.length);
                    viewer.show();
                }
            });
            return view;
        }
    }
}
