/*
 * Grid of the gifts in one category, opened through show with the recipient ids, the category, a
 * balance and a ref in the arguments. onCreate reads the arguments and card padding, and registers
 * a broadcast receiver. getSpanCount sizes the cells to the RecyclerView and updates the grid
 * decoration. Tapping an enabled gift opens GiftSendDialog; tapping a disabled one shows a toast.
 * When a gift-sent broadcast arrives, the receiver updates the matching gift in the category: it
 * disables the gift, lowers its remaining count, or removes it once sold out. It then refreshes
 * the adapter.
 */
package com.renrero.next.fragments.gifts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vk.extensions.NavigationExtKt;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.models.GiftCategory;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.GridDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class GiftsFragment extends GridListFragment<CatalogedGift> {

    private GiftCategory category;
    /**
     * Set only when exactly one recipient was passed. The receiver uses it to disable sticker
     * gifts that were just sent to that user.
     */
    @Nullable
    private Integer recipientId;
    private ArrayList<Integer> recipientIds;
    private int balance;
    private int padding;
    /**
     * itemSize is recomputed in getSpanCount and pushed to each holder; minItemSize is the floor
     * it starts from.
     */
    int itemSize, minItemSize;
    final Consumer<CatalogedGift> giftClickListener = (gift) -> onGiftClick(gift);
    private final GridDecoration gridDecoration = new GridDecoration();
    private final Rect cardPadding = new Rect();
    private final BroadcastReceiver giftSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CatalogedGift gift = intent.getParcelableExtra("gift");
            int[] recipientIds = intent.getIntArrayExtra("user_ids");
            // Looks up the sent gift by id within this category; gifts from other categories are
            // not found and are ignored.
            if (category.itemsById != null) {
                final CatalogedGift targetGift = category.itemsById.get(gift.gift.id);
                if (targetGift != null) {
                    boolean hasChanges = false;
                    if (targetGift.gift.stickersProductId != null) {
                        // Arrays.binarySearch only gives a defined result when the broadcast id
                        // array is sorted ascending.
                        if (recipientId != null && Arrays.binarySearch(recipientIds, recipientId) >= 0) {
                            targetGift.disabled = true;
                            hasChanges = true;
                        }
                    }
                    // Limited gifts lose one unit per recipient. For example, remaining 5 sent to
                    // 2 users becomes 3; a gift that reaches sold out is removed from the category
                    // list.
                    if (targetGift.remaining != null) {
                        targetGift.remaining -= recipientIds.length;
                        if (targetGift.isSoldOut())
                            category.items.remove(targetGift);
                        hasChanges = true;
                    }
                    // Refreshes only when something changed and the adapter exists.
                    if (hasChanges && getAdapter() != null)
                        getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    public GiftsFragment() {
        super(Integer.MAX_VALUE);
        setLayout(R.layout.window_content_layout);
    }

    @Override
    protected void loadPage(int offset, int count) {
        // The category comes from the "data" argument, and all its items load as one page.
        category = getArguments().getParcelable("data");
        setTitle(category.title);
        onItemsLoaded(category.items);
    }

    void onGiftClick(CatalogedGift gift) {
        // Disabled gifts show a toast, with different text for sticker gifts and plain gifts.
        if (!gift.disabled)
            GiftSendDialog.show(getActivity(), recipientIds, gift, balance, getArguments().getString("ref"));
        else
            Toast.makeText(getActivity(), gift.gift.stickersProductId == null ? R.string.gift_disabled_error : R.string.gift_sticker_disabled_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected GridAdapter<?> createAdapter() {
        return new GridAdapter<GiftCatalogHolder>() {
            private void bindGift(GiftCatalogHolder holder, int i) {
                // Applies the current itemSize before the base binding, so cells follow the latest
                // span calculation.
                super.onBindItem(holder.setImageSize(itemSize), i);
            }

            @Override
            public String getImageURL(int position, int type) {
                // Preload URLs use minItemSize, which matches the size GiftCatalogHolder loads.
                return items.get(position).gift.getImageUrl(minItemSize);
            }

            @Override
            public void onBindItem(GiftCatalogHolder item, int position) {
                bindGift((GiftCatalogHolder) item, position);
            }

            @Override
            public int getSpanSize(int position) {
                return 1;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindGift((GiftCatalogHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GiftCatalogHolder(parent)
                        .setClickListener(giftClickListener)
                        .setImageSize(itemSize);
            }
        };
    }

    @Override
    protected int getSpanCount() {
        final int totalHeight = recyclerView.getHeight() - padding;
        final int footerHeight = me.brasavel.appkit.c.ViewHelper.dp(40f) + cardPadding.top;
        // stepC is how many rows of item plus footer fit in the height. A fractional part in
        // (0.25, 0.6] keeps the minimum size; otherwise rows are resized to show a whole number of
        // rows plus 0.6 of the next. Example: height 1000, minItemSize 200, footer 50 gives stepC
        // 4.0. (int)(3.5)=3, so the size is 1000/3.6-50 = 227. With stepC 4.7 the size is
        // 1000/4.6-50 = 167.
        final float stepC = (float) totalHeight / (minItemSize + footerHeight);
        final float stepCr = stepC - (int) stepC;
        itemSize = minItemSize;
        // Shrink items unless the last row is already partly visible
        if (stepCr <= 0.25f || stepCr > 0.6f) {
            itemSize = (int) (totalHeight / ((int) (stepC - 0.5f) + 0.6f) - footerHeight);
        }

        final int totalWidth = recyclerView.getWidth() - 2 * padding;
        final int itemWidth = itemSize + cardPadding.left + cardPadding.right;
        // Continuing the example with card padding 10 on each side, itemWidth is 247. A width of
        // 1000 gives 4 columns, and the leftover 12 px is split into 3 gaps of 4 px.
        final int count = totalWidth / itemWidth;
        final int decoration = count > 1 ? (totalWidth - count * itemWidth) / (count - 1) : 0;
        gridDecoration.setGrid(count, decoration);
        getAdapter().notifyDataSetChanged();
        return count;
    }

    @Override
    protected GridLayoutBuilder createItemDecoration() {
        // Removing first keeps the decoration from being added twice when this runs again. The
        // null return means no GridLayoutBuilder is used.
        recyclerView.removeItemDecoration(gridDecoration);
        recyclerView.addItemDecoration(gridDecoration);
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded)
            loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Drawable background = getResources().getDrawable(R.drawable.bg_gift_card);
        // cardPadding must be filled before padding is computed, because the outer padding
        // subtracts the card's own left inset.
        if (background != null)
            background.getPadding(cardPadding);
        padding = getResources().getDimensionPixelSize(R.dimen.gifts_category_padding) - cardPadding.left;
        minItemSize = getResources().getDimensionPixelSize(R.dimen.gift_category_min_size);
        balance = getArguments().getInt("balance");
        recipientIds = getArguments().getIntegerArrayList("uids");
        // recipientIds must be present in the arguments; a list of exactly one id also enables the
        // single-recipient sticker check.
        if (recipientIds.size() == 1)
            recipientId = recipientIds.get(0);
        setRefreshEnabled(false);
        // Only broadcasters holding the given permission can reach the receiver. It stays
        // registered until onDestroy.
        getActivity().registerReceiver(giftSentReceiver, new IntentFilter("com.vkontakte.android.ACTION_GIFT_SENT"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(giftSentReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setPadding(padding, padding, padding, padding);
        setNavigationIcon(R.drawable.ic_back_24);
    }

    public static void show(Activity activity, ArrayList<Integer> userIds, GiftCategory category, int balance, String ref) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("uids", userIds);
        args.putParcelable("data", category);
        args.putInt("balance", balance);
        args.putString("ref", ref);
        // Inside a tablet dialog activity the fragment is shown in place; otherwise it is started
        // through navigation with the gifts dialog colour and a tablet dialog listener.
        if (activity instanceof TabletDialogActivity)
            ((TabletDialogActivity)activity).showFragment(GiftsFragment.class, args);
        else {
            NavigationExtKt.withListenerOnTablet(
                    NavigationExtKt.withColorRes(new NavigationBuilder(GiftsFragment.class, args), R.color.gifts_dialog_bg),
                    new TabletDialogActivity.Builder())
                    .start(activity);
        }
    }
}
