/*
 * Shows one gift as an image with a price or remaining count under it, plus a selector overlay
 * that fades in when selected. The adapter binds a gift and its selected state and sets the
 * presenter, which is held weakly and told when the image is clicked. The cell is sized to 102 ×
 * 118 dp with padding, matching the 118 dp row height LiveGiftsView uses for its rows, and images
 * are loaded at 86 dp and scaled by GiftScaleType.
 */
package com.renrero.next.live.views.gifts.item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.views.gifts.GiftSheetContract;
import com.renrero.next.ui.BadooTextView;

import java.lang.ref.WeakReference;

public final class GiftItemView extends FrameLayout {
    private final BadooTextView price;
    private final FrameLayout selector;
    private final VKImageView image;
    private final int size;
    private boolean selected;
    private CatalogedGift gift;
    /**
     * Weak, so item views do not keep the presenter from being collected; clicks are dropped once
     * it is gone.
     */
    private WeakReference<GiftSheetContract.GiftSheetPresenter> presenterRef;

    public GiftItemView(Context context) {
        this(context, null);
    }

    private GiftItemView(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private GiftItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, 0);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_gifts_gift, this, true);
        this.image = (VKImageView) this.findViewById(R.id.liveGiftImg);
        this.price = (BadooTextView) this.findViewById(R.id.liveGiftPrice);
        this.selector = (FrameLayout) this.findViewById(R.id.liveGiftSelector);
        // Pixel size passed when asking the gift for its image URL.
        this.size = Screen.dp(86.0f);
        this.selected = false;
        // Starts with the overlay fully transparent, set directly without animation.
        this.updateSelector(this.selected, false);
        this.image.setActualScaleType(new GiftScaleType());
        this.image.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                final GiftSheetContract.GiftSheetPresenter presenter = presenterRef.get();
                if (presenter != null) {
                    presenter.selectGift(gift);
                }
            }
        });
        this.setLayoutParams(new RecyclerView.LayoutParams(Screen.dp(102.0f), Screen.dp(118.0f)));
        this.setPadding(0, 0, Screen.dp(16.0f), Screen.dp(12.0f));
    }

    /**
     * Selected items show the overlay at 0.76 alpha, others hide it; the animated path fades over
     * 200 ms.
     */
    private void updateSelector(boolean selected, boolean animate) {
        if (animate) {
            this.selector.animate().alpha(selected ? 0.76f : 0.0f).setDuration(200).start();
            return;
        }
        this.selector.setAlpha(selected ? 0.76f : 0.0f);
    }

    /**
     * Selection is set without animation so a recycled view snaps to its state. Disabled gifts
     * read unavailable; a limited gift with no remaining count, or a count of zero or less, falls
     * back to its price.
     */
    public final void bind(CatalogedGift catalogedGift, boolean selected) {
        this.gift = catalogedGift;
        this.setSelected(selected, false);
        this.image.load(this.gift.gift.getImageUrl(this.size));
        // Limited gifts show how many are left, the rest show their price
        this.price.setText(this.gift.disabled ? this.getContext().getString(R.string.unavailable) : (!this.gift.isLimited() || this.gift.disabled || this.gift.remaining == null || this.gift.remaining <= 0) ? this.getContext().getResources().getQuantityString(R.plurals.balance_votes, this.gift.price, this.gift.price) : this.getContext().getResources().getQuantityString(R.plurals.gifts_remains, this.gift.remaining, this.gift.remaining));
    }

    public final void setSelected(boolean selected, boolean animate) {
        // Skipping unchanged states keeps a rebind from restarting the fade.
        if (this.selected != selected) {
            this.selected = selected;
            this.updateSelector(this.selected, animate);
        }
    }

    public final void setPresenter(GiftSheetContract.GiftSheetPresenter giftSheetPresenter) {
        this.presenterRef = new WeakReference<>(giftSheetPresenter);
    }

    // Fits the image centered and scaled slightly smaller than its bounds
    public final class GiftScaleType implements ScalingUtils.ScaleType {
        /**
         * The scale that fits the child inside the bounds is reduced by 0.2 and the result is
         * centered, rounding offsets to whole pixels. Example: bounds 86 × 86 at left 0 and a 172
         * × 172 image give min(0.5, 0.5) − 0.2 = 0.3, a 51.6 px image, and offsets (86 − 51.6) / 2
         * = 17.2, rounded to 17.
         */
        @Override
        public final Matrix getTransform(Matrix matrix, Rect rect, int childWidth, int childHeight, float focusX, float focusY) {
            float scale = Math.min(((float) rect.width()) / ((float) childWidth), ((float) rect.height()) / ((float) childHeight)) - 0.2f;
            float dx = ((float) rect.left) + (((float) rect.width()) - (((float) childWidth) * scale)) * 0.5f;
            float dy = ((float) rect.top) + (((float) rect.height()) - (((float) childHeight) * scale)) * 0.5f;
            matrix.setScale(scale, scale);
            matrix.postTranslate((float) ((int) (dx + 0.5f)), (float) ((int) (dy + 0.5f)));
            return matrix;
        }
    }
}
