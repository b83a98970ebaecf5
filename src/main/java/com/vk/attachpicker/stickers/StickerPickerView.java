/*
 * A full-size overlay holding a four-column grid of sticker pictures over a translucent black
 * background. The grid's adapter reads the stickers list, which prepare fills from the active
 * packs in the sticker store; until prepare is called the grid is empty. Each cell is an 88 dp
 * high VKImageView that loads a picture sized for 88 dp. A tap builds a StickerSelection from the
 * sticker's id, that same picture URL and its animation URL, and hands it to the listener.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.imageloader.view.VKImageView;
import com.vk.stickers.StickerStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The story editor's sticker picker: a grid of the stickers of the user's active packs over a
 * dimmed screen; a tap on a sticker hands it to the listener.
 */
public class StickerPickerView extends FrameLayout {

    /**
     * Within this view, only onStickerSelected is called, from a tap on a grid cell.
     */
    public interface StickerPickerListener {
        void onClose();

        void onImageSelected(String uri);

        void onIndexedImageSelected(String baseUrl, int index);

        void onStickerSelected(StickerSelection selection);
    }

    /** The sticker picked: its id, picture and, for an animated one, its animation. */
    public static final class StickerSelection {
        public final int id;
        public final String url;
        public final String animationUrl;

        public StickerSelection(int id, String url, String animationUrl) {
            this.id = id;
            this.url = url;
            this.animationUrl = animationUrl;
        }

        /**
         * The id as a decimal string, for example 512 gives "512".
         */
        public String getStickerId() {
            return String.valueOf(id);
        }
    }

    private final StickerPickerListener listener;
    private final RecyclerView grid;
    /**
     * Read by the adapter at bind time, so it must only change on the main thread followed by a
     * notify.
     */
    private final List<StickerItem> stickers = new ArrayList<>();

    public StickerPickerView(Context context, StickerPickerListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(0xCC000000);
        grid = new RecyclerView(context);
        // Four columns: each cell's width is a quarter of the grid's width.
        grid.setLayoutManager(new GridLayoutManager(context, 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                VKImageView image = new VKImageView(parent.getContext());
                // The cell's width follows its column; only its height is fixed.
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(88)));
                image.setPadding(Screen.dp(8), Screen.dp(8), Screen.dp(8), Screen.dp(8));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                final StickerItem sticker = stickers.get(position);
                // The same URL is put in the selection, so the receiver gets the picture the grid
                // showed.
                final String url = sticker.getImageUrl(Screen.dp(88));
                ((VKImageView) holder.itemView).load(url);
                // The listener is set again on each bind and captures this position's sticker, so
                // a recycled cell never reports the sticker it held before.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerPickerView.this.listener.onStickerSelected(new StickerSelection(sticker.getId(), url, sticker.getAnimationUrl()));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTopPadding(int padding) {
        // setPadding sets all four sides, so any left, right or bottom padding is reset to 0.
        grid.setPadding(0, padding, 0, 0);
    }

    /** Fills the grid with the stickers of the active packs as the sticker store has them now. */
    public void prepare() {
        // Clearing first keeps repeated calls from adding a pack's stickers twice.
        stickers.clear();
        for (StickerStockItem pack : StickerStore.getInstance().getStockItems()) {
            // Inactive packs are skipped; stickers keep the order of the store's packs and of each
            // pack's stickers.
            if (pack.isActive()) stickers.addAll(pack.getStickers());
        }
        // The whole set is reported changed, so every visible cell is bound again.
        grid.getAdapter().notifyDataSetChanged();
    }
}
