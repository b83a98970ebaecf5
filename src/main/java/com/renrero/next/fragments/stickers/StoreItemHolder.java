/*
 * Binds one sticker pack in the store list: image, title with a new-item marker, subtitle, the
 * buy/added/error state, and a gift icon enabled by the gift policy. Taps on the buy button and
 * its wrapper go to the listener passed in. A tap on the error view shows the item's error
 * message, or goes to that listener when there is none. The row and the gift icon are handled
 * here. A row tap opens the pack details with the stored referrer. An allowed gift tap loads the
 * gift behind a loading indicator, then ShowGiftDialogConsumer opens the send dialog, and errors
 * go to NoOpConsumer.
 */
package com.renrero.next.fragments.stickers;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vk.api.gifts.GetCatalogedGift;
import com.vk.core.checkbox.SpinnerDrawable;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.extensions.RxExtensionsKt;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.PaymentType;
import com.renrero.next.api.store.StoreGetCatalog;
import com.renrero.next.data.PurchasesManager;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class StoreItemHolder extends BaseViewHolder implements View.OnClickListener {
    private final TextView button;
    private final View okView;
    private final ProgressBar progressBar;
    private final View.OnClickListener clickListener;
    private final View errorView;
    private final VKImageView photoView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView giftIcon;
    private final FrameLayout giftWrapper;
    private FrameLayout buttonWrap;
    /**
     * Gift rules checked by bind and onClick; it is package-visible because ShowGiftDialogConsumer
     * reads its userIds.
     */
    StoreGetCatalog.StoreCatalogSection giftPolicy;
    private String ref;

    public StoreItemHolder(@NonNull ViewGroup parent, View.OnClickListener clickListener, StoreGetCatalog.StoreCatalogSection giftPolicy, String ref) {
        super(R.layout.store_item, parent);
        this.clickListener = clickListener;
        this.ref = ref;

        // Progress drawable: blue, stroke width 2, not rounded, determinate.
        SpinnerDrawable spinner = new SpinnerDrawable(false);
        spinner.setColors(0, ContextCompat.getColor(itemView.getContext(), R.color.blue));
        spinner.setStrokeWidth(2.f);
        spinner.setRounded(false);
        spinner.setIndeterminate(false);

        button = (TextView) findView(R.id.sticker_button);
        okView = findView(R.id.sticker_ok);
        progressBar = (ProgressBar) findView(R.id.sticker_progress);
        progressBar.setProgressDrawable(spinner);

        errorView = findView(R.id.sticker_error);

        photoView = (VKImageView) findView(R.id.photo);
        titleView = (TextView) findView(R.id.title);
        subtitleView = (TextView) findView(R.id.subtitle);
        giftIcon = (ImageView) findView(R.id.sticker_gift);
        giftWrapper = (FrameLayout) findView(R.id.sticker_gift_wrapper);
        buttonWrap = (FrameLayout) findView(R.id.sticker_btn_wrap);

        this.giftPolicy = giftPolicy;

        button.setOnClickListener(clickListener);
        // The layout may lack the wrappers, hence the null checks.
        if (buttonWrap != null) {
            buttonWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A wrapper tap counts as a button tap only while the button is visible, so a
                    // purchased row (button invisible) or an error row (button gone) sends
                    // nothing.
                    if (button.getVisibility() == View.VISIBLE)
                        StoreItemHolder.this.clickListener.onClick(button);
                }
            });
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with an error shows its message. Otherwise the tap goes to the shared
                // listener with the error view, which carries the item as its tag.
                if (((StickerStockItem) getItem()).hasError()) {
                    ToastUtils.show(((StickerStockItem) getItem()).getErrorMessage());
                } else {
                    StoreItemHolder.this.clickListener.onClick(v);
                }
            }
        });
        itemView.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
        if (giftWrapper != null)
            giftWrapper.setOnClickListener(this);
    }

    /**
     * Leaves one of button, ok view and error view showing and always hides the progress bar.
     */
    public static void bindButtonState(StickerStockItem item, TextView button, View okView, ProgressBar progressBar, View errorView) {
        if (item.isPurchased()) {
            button.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            okView.setVisibility(View.VISIBLE);
            if (okView instanceof TextView) {
                ((TextView)okView).setText(R.string.sticker_added);
            }
            errorView.setVisibility(View.GONE);
        } else {
            okView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            if (item.hasError()) {
                button.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else if ((item.getPaymentType() == PaymentType.Inapp && !PurchasesManager.canPurchase()) || !item.isAvailable()) {
                button.setText(R.string.unavailable);
                button.setEnabled(false);
                if (button.getBackground() != null)
                    button.getBackground().setAlpha(128);
            } else {
                // Free items show the free label; all others show their price string.
                button.setText(item.isFree() ? button.getContext().getString(R.string.price_free) :
                        item.getPriceStr());
                button.setEnabled(true);
                if (button.getBackground() != null)
                    button.getBackground().setAlpha(255);
            }
        }
    }

    @Override
    public final void bind(Object item) {
        StickerStockItem stockItem = (StickerStockItem) item;
        photoView.load(stockItem.getPhotoUrl());
        titleView.setText(stockItem.getTitle());
        // New items get a 7 dp marker left of the title with 8 dp padding. setCompoundDrawables
        // needs the bounds set first.
        if (stockItem.isNew()) {
            Drawable d = itemView.getContext().getResources().getDrawable(R.drawable.ic_stickers_list_new);
            d.setBounds(0, 0, Screen.dp(7), Screen.dp(7));
            titleView.setCompoundDrawables(d, null, null, null);
            titleView.setCompoundDrawablePadding(Screen.dp(8));
        } else {
            // Cleared explicitly because a holder can be bound again to another item.
            titleView.setCompoundDrawables(null, null, null, null);
        }
        subtitleView.setText(stockItem.getSubtitle());
        bindButtonState(stockItem, button, okView, progressBar, errorView);
        // A giftable item gets a green, enabled icon; otherwise it gets a grey, disabled one.
        // onClick checks the policy again.
        if (giftPolicy.isGiftAllowed(stockItem)) {
            giftIcon.setBackgroundResource(R.drawable.vkui_bg_button_green);
            giftIcon.setImageDrawable(new TintedDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_gift_16), ContextCompat.getColor(itemView.getContext(), R.color.white)));
            giftIcon.setEnabled(true);
        } else {
            giftIcon.setBackgroundResource(R.drawable.vkui_bg_label_gray);
            giftIcon.setImageDrawable(new TintedDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_gift_16), ContextCompat.getColor(itemView.getContext(), R.color.light_blue_gray)));
            giftIcon.setEnabled(false);
        }
        // The tags let the shared click listener find the item from the tapped view.
        button.setTag(stockItem);
        errorView.setTag(stockItem);
    }

    @Override
    public final void onClick(View v) {
        // && binds tighter than ||, so this reads: gift icon or gift wrapper tapped, and gifting
        // allowed. A gift tap that is not allowed matches neither branch and is ignored.
        if (v == giftIcon && giftPolicy.isGiftAllowed((StickerStockItem) getItem())
                || v == giftWrapper && giftPolicy.isGiftAllowed((StickerStockItem) getItem())) {
            // Shows loading while the gift is fetched; success opens the send dialog, and failure
            // is swallowed.
            RxExtensionsKt.withLoading(new GetCatalogedGift(itemView.getContext(), ((StickerStockItem) getItem()).getId()).toObservable(), itemView.getContext())
                    .subscribe(new ShowGiftDialogConsumer(this),
                            new NoOpConsumer(this));
        } else if (v == itemView) {
            ((StickerStockItem) getItem()).setReferrer(ref);
            // A loaded item opens directly. Otherwise its details are fetched by id with the
            // referrer set just above.
            if (((StickerStockItem) getItem()).isLoaded()) {
                StickersDetailsFragment.open((StickerStockItem) getItem(),
                        itemView.getContext());
            } else {
                StickersDetailsFragment.fetchAndShow(((StickerStockItem) getItem()).getId(),
                        ((StickerStockItem) getItem()).getReferrer(), itemView.getContext());
            }
        }
    }
}
