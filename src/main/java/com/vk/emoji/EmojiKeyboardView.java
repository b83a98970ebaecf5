/*
 * Shows emoji groups in one flat list of rows. The constructor builds that list: for each group it
 * adds the group's title string, then one string for each code point in the group's range, and it
 * records each title's index in headers. A grid of eight columns lets header rows fill a whole
 * line. The adapter creates title cells and tappable emoji cells that report their text to the
 * listener. The fast scroller overlays the grid and turns a place on its bar into a row index. The
 * setters pass colors and insets on to the scroller.
 */
package com.vk.emoji;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.core.util.Screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The emoji keyboard: each group of emoji under its title, in a grid with a fast scroller. The
 * emoji are the characters of their Unicode blocks, drawn by the system's font.
 */
public class EmojiKeyboardView extends FrameLayout {
    private static final int COLUMNS = 8;
    /** Each group: its title and the first and last code points of its block. */
    private static final int[][] GROUPS = {
            {R.string.emoji_smileys, 0x1F600, 0x1F64F},
            {R.string.emoji_nature, 0x1F400, 0x1F43F},
            {R.string.emoji_food, 0x1F345, 0x1F37F},
            {R.string.emoji_travel, 0x1F680, 0x1F6C5},
    };

    private final RecyclerView list;
    private final FastScroller fastScroller;
    private final List<String> rows = new ArrayList<>();
    /**
     * Holds the row indices of group titles; the span lookup, the view type and the typeface step
     * all read it.
     */
    private final Set<Integer> headers = new HashSet<>();
    private EmojiKeyboardListener listener = EmojiKeyboardListener.EMPTY;
    private RecyclerView.OnScrollListener scrollListener;
    private Typeface headersTypeface = Typeface.DEFAULT;

    public EmojiKeyboardView(Context context) {
        super(context);
        for (int[] group : GROUPS) {
            // A title's index is the row count before it. The first group spans 0x1F600 to
            // 0x1F64F, which is 80 code points, so its title sits at 0, its emoji at 1 to 80, and
            // the next title at 81.
            headers.add(rows.size());
            rows.add(context.getString(group[0]));
            // Both ends are inclusive.
            for (int codePoint = group[1]; codePoint <= group[2]; codePoint++) {
                // These code points lie above 0xFFFF, so toChars returns a surrogate pair and each
                // row is a two-char String.
                rows.add(new String(Character.toChars(codePoint)));
            }
        }
        list = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A title takes all eight spans, so each group starts on a fresh line of the grid.
                return isHeader(position) ? COLUMNS : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(new EmojiAdapter());
        fastScroller = new FastScroller(context);
        // Maps the bar fraction to a row index. With 200 rows, 0.5 gives 100; 1.0 would give 200,
        // which is past the end, so it is clamped to 199.
        fastScroller.attach(list, fraction -> Math.min((int) (rows.size() * fraction), rows.size() - 1));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the list, so the scroller draws on top and sees touches first. It returns
        // false outside its strip, so those touches reach the list.
        addView(fastScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean isHeader(int position) {
        return headers.contains(position);
    }

    /**
     * Applies only when a title is bound; call refresh to restyle rows already on screen.
     */
    public void setHeadersTypeface(Typeface typeface) {
        headersTypeface = typeface;
    }

    public void setEmojiKeyboardListener(EmojiKeyboardListener listener) {
        // The click handlers read this field on each tap, so a new listener takes effect without a
        // refresh.
        this.listener = listener;
    }

    /** The one listener the list reports its scrolls to; null for none. */
    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // The previous listener is removed so only one is registered at a time. The scroller's own
        // listener is added separately and stays.
        if (this.scrollListener != null) {
            list.removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = scrollListener;
        if (scrollListener != null) {
            list.addOnScrollListener(scrollListener);
        }
    }

    public void setFastScrollBarColor(int color) {
        fastScroller.setBarColor(color);
    }

    public void setFastScrollHandleColor(int color) {
        fastScroller.setHandleColor(color);
    }

    public void setFastScrollInsets(int bottom, int top) {
        // The bottom inset goes in as padding, which the scroller subtracts when it draws and when
        // it measures its track.
        fastScroller.setPadding(0, 0, 0, bottom);
        fastScroller.setTopOffset(top);
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    /** Shows the rows anew (after the typeface or listener changed). */
    public void refresh() {
        list.getAdapter().notifyDataSetChanged();
    }

    private final class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Type 0 is a title and type 1 is an emoji; onCreateViewHolder and onBindViewHolder
            // both branch on this.
            return isHeader(position) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            if (viewType == 0) {
                view.setPadding(Screen.dp(12), Screen.dp(12), Screen.dp(12), Screen.dp(4));
                view.setTextColor(0xFF828282);
            } else {
                view.setGravity(Gravity.CENTER);
                view.setTextSize(26);
                // Emoji cells get a fixed height of 44dp. Title cells keep their default layout
                // params.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(44)));
                view.setOnClickListener(v -> listener.onEmojiSelected(((TextView) v).getText().toString()));
            }
            // ViewHolder is abstract, so an empty anonymous subclass is created.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            view.setText(rows.get(position));
            if (getItemViewType(position) == 0) {
                // Only titles get the custom typeface; emoji cells keep the default font.
                view.setTypeface(headersTypeface);
            }
        }
    }
}
