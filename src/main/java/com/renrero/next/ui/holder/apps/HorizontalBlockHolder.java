/*
 * Shows a titled, horizontally scrolling row of app cards with a button to see the whole catalog.
 * Each BlockData owns a BlockAdapter filled with its apps, and bind attaches that adapter to the
 * recycler, sets the title and shows the button only for longer lists. Scrolling close to the end
 * calls the block's listener with its column count to load more. Tapping the title area or the
 * button opens CatalogFragment for the block's CatalogInfo. Each card opens the game card with the
 * adapter's list and the card's index.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.fragments.CatalogFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.widget.HorizontalRecyclerView;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class HorizontalBlockHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView title;
    private RecyclerView recycler;
    private View button;

    @NonNull
    private final String section;

    /**
     * The bound item; the adapter lives here and not in the holder, so a recycled holder
     * reattaches the block's adapter with its items, badges and card width as they were.
     */
    public static final class BlockData {
        public final int titleRes;
        public final int columns;
        public final BlockListener listener;
        public final BlockAdapter adapter;
        public final CatalogInfo info;

        public BlockData(int titleRes, int columns, @NonNull BlockListener listener, @NonNull ArrayList<ApiApplication> apps, @NonNull CatalogInfo info, @NonNull String section, boolean useDownloadCount) {
            // Title, column count and badge display come from the caller
            this.titleRes = titleRes;
            this.columns = columns;
            this.listener = listener;
            adapter = new BlockAdapter(section, useDownloadCount);
            adapter.setItems(apps);
            this.info = info;
        }
    }

    /**
     * Receives the block's column count when its row nears the end.
     */
    public interface BlockListener {
        void loadMore(int columns);
    }

    public HorizontalBlockHolder(@NonNull Context context, @NonNull String section) {
        super(R.layout.apps_horizontal_block, context);
        this.section = section;
        title = (TextView) findView(R.id.block_title);
        final LinearLayoutManager layout = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        recycler = (RecyclerView) findView(R.id.recycle);
        // The recycler's size does not depend on its content, so item changes skip a full relayout
        // of the recycler.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layout);

        itemView.setBackgroundColor(0xFFEBEDF0);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final int visibleItemCount = layout.getChildCount();
                final int totalItemCount = layout.getItemCount();
                final int firstVisibleItem = layout.findFirstVisibleItemPosition();

                // Request more items when close to the end of the list
                if (visibleItemCount + firstVisibleItem >= totalItemCount - 3 && getItem() != null) {
                    ((BlockData) getItem()).listener.loadMore(((BlockData) getItem()).columns);
                }
            }
        });

        button = findView(R.id.block_button);
        button.setOnClickListener(this);
        findView(R.id.block_title_layout).setOnClickListener(this);

    }

    @Override
    public final void bind(Object item) {
        BlockData data = (BlockData) item;
        // The adapter is told which holder shows it; the same adapter is handed to whichever
        // holder binds this data.
        data.adapter.host = this;
        recycler.setAdapter(data.adapter);
        title.setText(data.titleRes);
        // The button shows only for more than three items, e.g. 4 shows it and 3 hides it; it is
        // set only here, so items added later through setItems do not change it until the next
        // bind.
        button.setVisibility(data.adapter.getItemCount() > 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (getItem() != null)
            new NavigationBuilder(CatalogFragment.class, CatalogFragment.createArgs(((BlockData) getItem()).info, ((BlockData) getItem()).titleRes, section)).start(itemView.getContext());
    }

    public final static class BlockAdapter extends UsableRecyclerView.a_2 implements HorizontalRecyclerView.PositionListener {
        public BlockAdapter(@NonNull String section, boolean useDownloadCount) {
            this.section = section;
            showCount = useDownloadCount;
        }

        /**
         * The value is stored and passed to every card on its next bind, where a positive value
         * becomes the card width.
         */
        @Override
        public final void setPosition(int position) {
            scrollPos = position;
        }

        private ArrayList<ApiApplication> items = new ArrayList<>();

        @NonNull
        private final String section;

        private BaseViewHolder host;
        /**
         * Zero until setPosition is called, so cards keep the width from their layout.
         */
        private int scrollPos;
        private final boolean showCount;

        public final void setItems(ArrayList<ApiApplication> apps) {
            items = apps;
            notifyDataSetChanged();
        }

        /**
         * Zeroes the badge of each item with that id, duplicates included, then rebinds all cards,
         * which hides those badges.
         */
        public final void clearBadge(int appId) {
            for (ApiApplication item : items) {
                if (item.id == appId)
                    item.badgeCount = 0;
            }

            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppCardHolder cardHolder = (AppCardHolder) holder;
            cardHolder.setPosition(scrollPos);
            cardHolder.app = items.get(position);
            cardHolder.nameView.setText(cardHolder.app.title);

            cardHolder.badgeView.setText(String.valueOf(cardHolder.app.badgeCount));
            // A badge shows only when its count is positive and the block was built with
            // useDownloadCount.
            cardHolder.badgeView.setVisibility(cardHolder.app.badgeCount > 0 && showCount ? View.VISIBLE : View.GONE);

            // Requests the photo variant that fits a 112dp width.
            String url = cardHolder.app.photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(112.0f)).getUrl();
            cardHolder.imageView.load(url);
            // Cards share the adapter's list reference, so a click sees the list current at bind
            // time.
            cardHolder.items = items;
            cardHolder.section = section;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_app_card, parent, false);
            return new AppCardHolder(v);
        }

        public static final class AppCardHolder extends UsableRecyclerView.m implements View.OnClickListener, HorizontalRecyclerView.PositionListener {

            public ApiApplication app;
            public TextView nameView;
            public VKImageView imageView;
            public TextView badgeView;
            public ArrayList<ApiApplication> items;
            public int position;
            public String section;

            public AppCardHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
                nameView = (TextView) view.findViewById(R.id.app_name);
                imageView = (VKImageView) view.findViewById(R.id.app_image);
                imageView.setAspectRatio(1f);
                badgeView = (TextView) view.findViewById(R.id.app_badge);
                // position is still 0 here, so this call returns at the equality check; the width
                // arrives when the adapter binds the card.
                setPosition(position);
            }

            // A positive value is applied as the card's fixed width
            @Override
            public final void setPosition(int pos) {
                // Skips the relayout when the same width is bound again.
                if (position == pos) return;
                position = pos;
                if (position > 0) {
                    // The layout params are changed in place, and forceLayout marks the card so
                    // the new width is measured on the next pass.
                    itemView.getLayoutParams().width = pos;
                    itemView.setMinimumWidth(pos);
                    itemView.forceLayout();
                }
            }

            @Override
            public final void onClick(View v) {
                // The index is looked up at click time in the list given on the last bind.
                GameCardActivity.openFromList(v.getContext(), section, "catalog", items, items.indexOf(app));
            }
        }
    }
}
