/*
 * Builds the tablet header for a good: a photo pager that reuses
 * GoodGalleryHolder.PhotoPagerAdapter, the good's name and price, a seller group block that opens
 * the group profile, an optional arrow row, an action button and a date-and-views line. Callers
 * pack the good, the texts and the click listeners into HeaderData, whose constructor also formats
 * the date line. bind copies everything into the views and stores the owner id that onClick reads.
 * Page changes only update the indicator.
 */
package com.renrero.next.ui.holder.market;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Good;
import com.vk.dto.photo.Photo;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.ViewUtils;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.widget.GoodGalleryContainer;
import com.renrero.next.ui.widget.PageIndicator;

public final class GoodTabletHeaderHolder extends BaseViewHolder<GoodTabletHeaderHolder.HeaderData> implements ViewPager.OnPageChangeListener, View.OnClickListener {
    final ViewPager pager;
    final GoodGalleryHolder.PhotoPagerAdapter pagerAdapter;
    final PageIndicator pageIndicator;
    final VKImageView groupIcon;
    final TextView groupName;
    final TextView groupCategory;
    final TextView goodName;
    final TextView goodPrice;
    final TextView title;
    final TextView subtitle;
    final View arrowBlock;
    final TextView button;
    final TextView extText;
    final GoodGalleryContainer galleryContainer;
    /**
     * Owner id of the last bound good. It is 0 until bind runs, and onClick ignores group taps
     * while it is 0.
     */
    int groupId;

    public GoodTabletHeaderHolder(ViewGroup parent, boolean albumsExists) {
        super(R.layout.good_tablet_header, parent);
        pager = (ViewPager) findView(R.id.pager);
        pagerAdapter = new GoodGalleryHolder.PhotoPagerAdapter(pager, this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pageIndicator = (PageIndicator) findView(R.id.page_indicator);
        groupIcon = (VKImageView) findView(R.id.groupIcon);
        groupName = (TextView) findView(R.id.groupName);
        groupCategory = (TextView) findView(R.id.groupCategory);
        goodName = (TextView) findView(R.id.goodName);
        goodPrice = (TextView) findView(R.id.goodPrice);
        title = (TextView) findView(android.R.id.text1);
        subtitle = (TextView) findView(android.R.id.text2);
        arrowBlock = findView(R.id.arrowBlock);
        button = (TextView) findView(android.R.id.button1);
        extText = (TextView) findView(R.id.extText);
        galleryContainer = (GoodGalleryContainer) findView(R.id.goodGalleryContainer);

        // Puts the gallery container in its tablet setting; the phone gallery holder passes false.
        galleryContainer.setIsTablet(true);
        // Only the group block calls this holder's onClick; the arrow block and the button get
        // their listeners from HeaderData on each bind.
        findView(R.id.groupBlock).setOnClickListener(this);
        // Tints the chevron drawable with the fixed ARGB colour 0xffaaaeb3 and sets it as the icon
        // view's background.
        findView(android.R.id.icon).setBackgroundDrawable(new TintedDrawable(getDrawable(R.drawable.ic_chevron_right_24), 0xffaaaeb3));

        // When albums exist, the button shows the market_cart_add string; otherwise it keeps the
        // layout's own text.
        if (albumsExists) {
            button.setText(R.string.market_cart_add);
        }
    }

    @Override
    public final void bind(HeaderData header) {
        Photo[] photos = header.good.photos;
        // Same rule as the phone gallery: null photos give an empty pager, and the indicator
        // appears only for two or more photos.
        if (photos == null) {
            pageIndicator.setVisibility(View.GONE);
            pagerAdapter.setPhotos(new Photo[0]);
        } else {
            pageIndicator.setCountOfPages(photos.length);
            pageIndicator.setVisibility(photos.length > 1 ? View.VISIBLE : View.GONE);
            pagerAdapter.setPhotos(photos);
        }
        goodName.setText(header.good.title);
        goodPrice.setText(header.good.price);
        subtitle.setText(header.subtitle);
        // A null arrow listener hides the whole arrow block, so callers turn that row off by
        // passing null.
        if (header.arrowClickListener == null) {
            arrowBlock.setVisibility(View.GONE);
        } else {
            arrowBlock.setVisibility(View.VISIBLE);
            arrowBlock.setOnClickListener(header.arrowClickListener);
        }
        groupName.setText(header.groupName);
        groupCategory.setText(header.good.category);
        groupIcon.load(header.groupPhoto);

        // onClick reads this later to open the seller's profile.
        groupId = header.good.ownerId;

        // A null listener from HeaderData clears any listener set earlier. The button is visible
        // only while availability is 0.
        button.setOnClickListener(header.buttonClickListener);
        ViewUtils.setVisible(button, header.good.availability == 0);

        extText.setText(header.extText);
    }

    @Override
    public final void onClick(View v) {
        // Checks the view id because this holder listens to the group block; a groupId of 0 means
        // nothing has been bound yet.
        if (v.getId() == R.id.groupBlock && groupId != 0) {
            new ProfileActivities.ProfileBuilder(groupId).open(itemView.getContext());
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
        pageIndicator.setSelectedPage(position, true);
    }

    /**
     * Holds everything bind needs in final fields set once in the constructor.
     */
    public static final class HeaderData {
        final Good good;
        final String subtitle;
        final View.OnClickListener arrowClickListener;
        final String groupName;
        final String groupPhoto;
        final View.OnClickListener buttonClickListener;
        final String extText;

        public HeaderData(Good good, String subtitle, View.OnClickListener arrowClickListener, String groupName, String groupPhoto, View.OnClickListener buttonClickListener) {
            this.good = good;
            this.subtitle = subtitle;
            this.arrowClickListener = arrowClickListener;
            this.groupName = groupName;
            this.groupPhoto = groupPhoto;
            this.buttonClickListener = buttonClickListener;
            // Formats extText once, using the app-wide context. The date and the pluralised view
            // count are joined by a non-breaking space, a middle dot and another non-breaking
            // space, then placed into the good_add_at string.
            this.extText = AppContextHolder.context.getString(R.string.good_add_at, new StringBuilder(TimeUtils.formatDateTime(good.date, true))
                    .append('\u00a0')
                    .append('\u00b7')
                    .append('\u00a0')
                    .append(AppContextHolder.context.getResources().getQuantityString(R.plurals.video_views,
                            good.viewsCount, good.viewsCount)));
        }
    }
}
