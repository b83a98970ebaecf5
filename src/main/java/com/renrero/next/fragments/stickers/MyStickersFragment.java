/*
 * Shows the user's sticker packs in a dialog-style list with settings switches at the top, then an
 * active section and an inactive section, and lets the user activate, deactivate and reorder
 * packs. The shared state is two lists, activeStickers and inactiveStickers, filled from
 * StickerStore in loadPage. StickersAdapter maps each adapter position to a switch row, a section
 * header or an entry in one of those lists through toListIndex. Toggling a pack sends
 * SetStickerActiveRequest and, on success, moves the pack between the lists. Dragging an active
 * pack reorders activeStickers live, and when the drag ends saveOrder sends ReorderStickersRequest
 * and rolls the move back on error.
 */
package com.renrero.next.fragments.stickers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.extensions.NavigatorExtensions;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.vk.stickers.KeyboardAnalytics;
import com.vk.stickers.StickerStore;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.TooltipDialog;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.store.ReorderStickersRequest;
import com.renrero.next.api.store.SetStickerActiveRequest;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.fragments.search.SectionHeaderHolder;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import me.brasavel.appkit.c.ViewHelper;

public class MyStickersFragment extends GridListFragment<StickerStockItem> {

    /**
     * Packs in the order they are shown; the adapter derives every row from these two lists, so
     * they must change together with adapter notifications.
     */
    final List<StickerStockItem> activeStickers;
    final List<StickerStockItem> inactiveStickers;

    /**
     * Divider between rows, half a dp thick but never under one pixel, in a faint translucent
     * black; the adapter is its DividerProvider, which StickersAdapter implements.
     */
    final DividerItemDecoration itemDecoration = new DividerItemDecoration(
            (DividerItemDecoration.DividerProvider) getAdapter(),
            Math.max(1, ViewHelper.dp(0.5f)), 0x0f000000, ViewHelper.dp(8f)
    );

    int photoSize;
    /**
     * Holds the reorder request while it is in flight; both callbacks in saveOrder reset it to
     * null.
     */
    Disposable pendingRequest;

    public MyStickersFragment() {
        super(30);
        activeStickers = new ArrayList<>();
        inactiveStickers = new ArrayList<>();
        setContentLayout(R.layout.window_content_layout);
    }

    /**
     * Launches the screen as its own activity in dialog mode, with a tablet background colour or
     * white and a width capped at 652dp, then logs the show with the caller's ref.
     */
    public static void start(@NonNull Context context, String ref) {
        context.startActivity(NavigatorExtensions.withTabletDialog(new NavigationBuilder(MyStickersFragment.class),
                new TabletDialogActivity.Builder()
                        .setBackgroundResource(Screen.isTablet(context) ? R.color.gifts_dialog_bg : android.R.color.white)
                        .setMaxWidth(ViewHelper.dp(652f)))
                .setDialogMode(true)
                .buildIntent(context));
        KeyboardAnalytics.trackManagementScreenShow(ref);
    }

    /**
     * Same presentation as start, but shown through the navigation builder's show call instead of
     * an explicit intent.
     */
    public static void show(@NonNull Context context, String ref) {
        NavigatorExtensions.withTabletDialog(new NavigationBuilder(MyStickersFragment.class),
                new TabletDialogActivity.Builder()
                        .setBackgroundResource(Screen.isTablet(context) ? R.color.gifts_dialog_bg : android.R.color.white)
                        .setMaxWidth(ViewHelper.dp(652f)))
                .show(context);
        KeyboardAnalytics.trackManagementScreenShow(ref);
    }

    // Number of settings switch rows shown at the top of the list.
    private static int calculateSpanCount() {
        return StickerStore.getInstance().canUseStickers() ? 2 : 1;
    }

    /**
     * count and offset are ignored: both store lists are appended in one go, which is why hasMore
     * is cleared right after.
     */
    @Override
    protected final void loadPage(int count, int offset) {
        activeStickers.addAll(StickerStore.getInstance().getStockItems());
        inactiveStickers.addAll(StickerStore.getInstance().getUnusedItems());
        // The whole list is held: there is no next page to load.
        hasMore = false;
        dataLoaded();
        showContent();
    }

    /**
     * Changes one pack's active state on the server, and only after success updates StickerStore
     * and the local lists.
     */
    final void setActive(final StickerStockItem stockItem, final boolean active) {
        new SetStickerActiveRequest(stockItem.getId(), active)
                .setCallback(new CompletionCallback(this) {
                    @Override
                    public final void onSuccess() {
                        int delimiter;
                        int position;
                        // The store returns the item to keep locally, so the lists hold newItem
                        // rather than the instance that was tapped.
                        final StickerStockItem newItem = StickerStore.getInstance().toggleItem(stockItem, active);
                        // Captured before the lists change: if either section was empty, its
                        // header is about to appear, so row counts shift.
                        final boolean hasChanges = activeStickers.isEmpty() || inactiveStickers.isEmpty();
                        if (active) {
                            inactiveStickers.remove(stockItem);
                            activeStickers.add(newItem);
                            delimiter = calculateSpanCount() + 1;
                            position = delimiter + activeStickers.indexOf(stockItem);
                        } else {
                            // Position is computed before removal. With two switch rows and active
                            // [A,B,C], deactivating B gives delimiter 3 and position 3 + 1 = 4,
                            // the row B occupied.
                            delimiter = calculateSpanCount() + 1;
                            position = delimiter + activeStickers.indexOf(stockItem);
                            activeStickers.remove(stockItem);
                            // Deactivated packs go to the top of the inactive section.
                            inactiveStickers.add(0, newItem);
                        }
                        // A section appearing or vanishing adds or drops a header row, so only a
                        // full refresh keeps positions right; otherwise rows from the changed
                        // position to the end are rebound.
                        if (hasChanges || activeStickers.isEmpty() || inactiveStickers.isEmpty()) {
                            getAdapter().notifyDataSetChanged();
                        } else {
                            getAdapter().notifyItemRangeChanged(position, getAdapter().getItemCount() - position);
                        }
                    }
                })
                .wrapProgress(getActivity())
                .exec();
    }


    /**
     * Lets the store reload its sticker state when the user backs out, then returns false without
     * consuming the press.
     */
    @Override
    public final boolean onBackPressed() {
        StickerStore.getInstance().refreshStickers();
        return false;
    }

    /**
     * Converts an adapter position into an index in activeStickers by subtracting the switch rows
     * and, when the active section exists, its header. With two switches and active packs,
     * position 3 maps to 0.
     */
    final int toListIndex(int index) {
        int i = 0 - (activeStickers.isEmpty() ? calculateSpanCount() : calculateSpanCount() + 1);
        return index + i;
    }

    @Override
    protected final GridListFragment.GridAdapter createAdapter() {
        return new StickersAdapter();
    }

    /**
     * One column, so every row takes the full list width; calculateSpanCount counts switch rows,
     * not columns.
     */
    @Override
    protected final int getSpanCount() {
        return 1;
    }

    /**
     * On a tablet the list gets 48dp side padding and the grid 16dp inner padding, and the divider
     * is inset by their 32dp difference. On a phone all of these are zero. Vertical padding is 8dp
     * and spacing 15dp in both cases.
     */
    @Override
    protected final GridLayoutBuilder createItemDecoration() {
        int margin = isTablet ? ViewHelper.dp(48f) : 0;
        int padding = ViewHelper.dp(8f);
        int margin2 = 0;
        int padding2 = isTablet ? ViewHelper.dp(16f) : 0;
        itemDecoration.withInsets(margin - padding2, margin - padding2);
        recyclerView.setPadding(margin, padding, margin, margin2);
        return new GridLayoutBuilder(getAdapter(), !isTablet)
                .setPadding(padding2, padding, padding2, padding)
                .setSpacing(ViewHelper.dp(15f));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated fragment that already holds data only shows it again, so loadPage does not
        // append the store lists twice.
        if (loaded) {
            showContent();
        } else {
            loadData();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancel and dismiss also end the screen, so they trigger the same store refresh as the
        // back press.
        StickerStore.getInstance().refreshStickers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loading = false;
        // Pixel size used to request icon URLs, both when binding sticker rows and in
        // getItemLabel.
        photoSize = getResources().getDimensionPixelSize(R.dimen.small_photo_size);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        StickerStore.getInstance().refreshStickers();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(R.drawable.ic_back_24);
        getToolbar().setTitle(R.string.my_stickers);
        // Long-press reordering of active packs; StickerDragCallback decides which rows may move.
        new ItemTouchHelper(new StickerDragCallback()).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Row model for SwitchHolder: type 0 is the suggestions setting and type 1 the animation
     * setting.
     */
    private final class SwitchState {
        final boolean enabled;
        final int type;

        private SwitchState(boolean enabled, int type) {
            this.enabled = enabled;
            this.type = type;
        }
    }

    private final class StickerHolder extends BaseViewHolder implements View.OnClickListener {
        private ImageView actionView;
        private VKImageView photoView;
        private TextView titleView;

        public StickerHolder(@NonNull ViewGroup parent) {
            super(R.layout.sticker_settings_item, parent);
            titleView = (TextView) findView(R.id.title);
            photoView = (VKImageView) findView(R.id.photo);
            actionView = (ImageView) findView(R.id.action);
            itemView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        @Override
        public final void bind(Object item) {
            StickerStockItem stockItem = (StickerStockItem) item;
            photoView.load(stockItem.getIconUrl(photoSize));
            titleView.setText(stockItem.getTitle());
            actionView.setImageResource(stockItem.isActive() ? R.drawable.ic_list_remove : R.drawable.ic_list_add);
        }

        @Override
        public final void onClick(View v) {
            // The add or remove button activates at once but asks for confirmation before
            // deactivating; a tap elsewhere on the row opens the pack's details.
            if (v == actionView) {
                if (!((StickerStockItem) getItem()).isActive()) {
                    setActive((StickerStockItem) getItem(), true);
                } else {
                    new TooltipDialog.Builder(getActivity())
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.stickers_deactivate_confirm)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setActive((StickerStockItem) getItem(), false);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            } else if (v == itemView) {
                StickersDetailsFragment.open((StickerStockItem) getItem(), getActivity());
            }
        }
    }

    /**
     * One holder type serves both settings switches; settingType, set in bind, decides which
     * StickerStore setting a check change writes.
     */
    private final class SwitchHolder extends BaseViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        final CompoundButton checkBox;
        private int settingType = 0;
        final TextView subtitleView = (TextView) findView(R.id.subtitle);
        final TextView titleView = (TextView) findView(R.id.title);

        public SwitchHolder(@NonNull ViewGroup parent) {
            super(R.layout.sticker_settings_switch_item, parent);
            checkBox = (CompoundButton) findView(R.id.checkbox);
            itemView.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Also fires when bind calls setChecked with a changed value; settingType is already
            // set by then, so that write-back goes to the right setting.
            if (settingType == 0) {
                StickerStore.getInstance().setSuggestsEnabled(isChecked);
            } else if (settingType == 1) {
                StickerStore.getInstance().setAnimationEnabled(isChecked);
            }
        }

        @Override
        public final void onClick(View v) {
            // Tapping anywhere on the row toggles the switch, which goes through onCheckedChanged
            // like a direct tap.
            checkBox.toggle();
        }

        @Override
        public final void bind(Object item) {
            SwitchState state = (SwitchState) item;
            // Must be assigned before setChecked below, or the listener could write the other
            // setting.
            settingType = state.type;
            if (settingType == 0) {
                titleView.setText(getString(R.string.sticker_settings_autosuggest_title));
                subtitleView.setText(getString(R.string.sticker_settings_autosuggest_subtitle));
            } else if (settingType == 1) {
                titleView.setText(getString(R.string.sticker_settings_animation_title));
                subtitleView.setText(getString(R.string.sticker_settings_animation_subtitle));
            }
            checkBox.setChecked(state.enabled);
        }
    }

    private final class StickersAdapter extends GridListFragment<StickerStockItem>.GridAdapter<BaseViewHolder> implements DividerItemDecoration.DividerProvider {
        private StickersAdapter() {
            super();
        }

        /**
         * Row layout example with two switches, 3 active and 2 inactive packs: 0 and 1 are
         * switches (types 2 and 3), 2 the active header, 3 to 5 active packs, 6 the inactive
         * header (toListIndex gives 3, equal to the active count), and 7 and 8 inactive packs.
         */
        @Override
        public final int getItemViewType(int position) {
            if (position == 0) {
                return 2;
            }
            // With only one switch row, position 1 falls through to the header and sticker checks
            // below.
            if (position == 1 && calculateSpanCount() == 2) {
                return 3;
            }
            if (position == MyStickersFragment.this.calculateSpanCount() && !activeStickers.isEmpty()) {
                return 0;
            }
            if (MyStickersFragment.this.toListIndex(position) == activeStickers.size() && !inactiveStickers.isEmpty()) {
                return 0;
            }
            return 1;
        }

        @Override
        public final void onBindItem(BaseViewHolder h, int position) {
            // Type 0 is a header, 1 a pack, 2 and 3 the two switches.
            switch (getItemViewType(position)) {
                case 0:
                    int i;
                    // Same test that getItemViewType uses for the active header; any other header
                    // row is the inactive one.
                    if (position == MyStickersFragment.this.calculateSpanCount() && !activeStickers.isEmpty()) {
                        i = R.string.stickers_active;
                    } else {
                        i = R.string.stickers_inactive;
                    }
                    h.bindItem(h.getString(i));
                    return;
                case 1:
                    h.bindItem(getStickerAt(position));
                    return;
                case 2:
                    StickerStore.getInstance();
                    boolean suggestsEnabled = StickerStore.areSuggestsEnabled();
                    h.bindItem(new SwitchState(suggestsEnabled, 0));
                    return;
                case 3:
                    // The animation switch shows isAnimationAvailable as its checked state.
                    h.bindItem(new SwitchState(StickerStore.getInstance().isAnimationAvailable(), 1));
                    return;
                default:
                    return;
            }
        }

        /**
         * Switch rows plus both lists, plus one header row for each non-empty section; the example
         * layout gives 2 + 3 + 2 + 1 + 1 = 9.
         */
        @Override
        public final int getItemCount() {
            int i;
            int count = ((calculateSpanCount() + MyStickersFragment.this.activeStickers.size()) + MyStickersFragment.this.inactiveStickers.size()) + (inactiveStickers.isEmpty() ? 0 : 1);
            if (activeStickers.isEmpty()) {
                i = 0;
            } else {
                i = 1;
            }
            return count + i;
        }

        /**
         * A row ends its section when the next row is a header; the last row never does.
         */
        public final boolean isLastInSection(int position) {
            return position < getItemCount() - 1 && getItemViewType(position + 1) == 0;
        }

        @Override
        public final int getSpanSize(int position) {
            // Only pack rows report a span size of 1; switches and headers report 0.
            return getItemViewType(position) == 1 ? 1 : 0;
        }

        /**
         * Pack rows are labelled by their icon URL at photoSize; other rows have no label.
         */
        public final String getItemLabel(int position, int count) {
            return getItemViewType(position) == 1 ? getStickerAt(position).getIconUrl(photoSize) : null;
        }

        /**
         * Indexes past the active list skip the inactive header. Position 7 in the example gives
         * index 4, so it reads inactive[(4 - 1) - 3] = inactive[0].
         */
        private StickerStockItem getStickerAt(int position) {
            int changedIndex = MyStickersFragment.this.toListIndex(position);
            if (changedIndex < activeStickers.size()) {
                return activeStickers.get(changedIndex);
            }
            return inactiveStickers.get((changedIndex - 1) - activeStickers.size());
        }

        @Override
        public final int getItemFlags(int position) {
            // Position 0 gets flags 6, position 1 gets 2, every other row gets 1.
            if (position == getItemCount()) {
                return 0;
            }
            int flags = 0;
            if (position == 0) {
                flags = 6;
            }
            if (position == 1) {
                flags |= 2;
            }
            if (flags != 0) {
                return flags;
            }
            return 1;
        }

        @Override
        public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new SectionHeaderHolder(parent);
                case 1:
                    return new StickerHolder(parent);
                // Both switch types share SwitchHolder; the SwitchState bound in onBindItem tells
                // them apart.
                case 2:
                case 3:
                    return new SwitchHolder(parent);
                default:
                    return null;
            }
        }

        public final void onBindViewHolder(BaseViewHolder h, int position) {
            onBindItem(h, position);
        }
    }

    /**
     * Tracks one drag from start to drop so that only a finished drag that changed position is
     * sent to the server.
     */
    private final class StickerDragCallback extends ItemTouchHelper.Callback {
        private boolean dragging;
        private int fromPosition;
        private int toPosition;

        private StickerDragCallback() {
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only an active pack can move, and only when there are at least two; flags 3 allow up
            // and down dragging and no swipe.
            if ((viewHolder instanceof StickerHolder) && ((StickerStockItem) ((StickerHolder) viewHolder).getItem()).isActive() && activeStickers.size() > 1) {
                return makeMovementFlags(3, 0);
            }
            return 0;
        }

        @Override
        public final boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public final boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Drops land only on active packs, keeping drags inside the active section.
            return (target instanceof StickerHolder) && ((StickerStockItem) ((StickerHolder) target).getItem()).isActive();
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Adjacent swaps step the pack one position at a time, so activeStickers stays in the
            // same order as the rows the adapter shows.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(activeStickers, toListIndex(i), toListIndex(i + 1));
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(activeStickers, toListIndex(i), toListIndex(i - 1));
                }
            }
            // The latest target is kept so the drop can be compared with fromPosition.
            this.toPosition = to;
            getAdapter().notifyItemMoved(from, to);
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // State 2 is a drag starting, which records its start and gives long-press haptic
            // feedback; state 0 is the drop.
            if (actionState != 0) {
                if (actionState == 2) {
                    this.dragging = true;
                    this.fromPosition = viewHolder.getAdapterPosition();
                    this.toPosition = this.fromPosition;
                    viewHolder.itemView.performHapticFeedback(0);
                }
                return;
            }
            // A drag that ends where it began sends nothing.
            if (this.dragging && this.fromPosition != this.toPosition) {
                saveOrder(this.fromPosition, this.toPosition);
            }
            this.dragging = false;
        }
    }

    /**
     * Tells the server where the moved pack now sits by naming its neighbours, with -1 at either
     * end of the list. Example: active [A,B,C,D] after dragging A to index 2 is [B,C,A,D], so the
     * request names A, next D and after C.
     */
    final void saveOrder(final int fromPosition, final int toPosition) {
        final int from = toListIndex(fromPosition);
        final int to = toListIndex(toPosition);
        // Positions outside the active list send nothing.
        if (to >= 0 && to < activeStickers.size()) {
            int nextSticker;
            int afterSticker;
            if (to + 1 < activeStickers.size() && to + 1 >= 0) {
                nextSticker = activeStickers.get(to + 1).getId();
            } else {
                nextSticker = -1;
            }
            if (to - 1 >= 0 && to - 1 < activeStickers.size()) {
                afterSticker = activeStickers.get(to - 1).getId();
            } else {
                afterSticker = -1;
            }
            pendingRequest = new ReorderStickersRequest(activeStickers.get(to).getId(), nextSticker, afterSticker).setCallback(new CompletionCallback(this) {
                @Override
                public final void onSuccess() {
                    pendingRequest = null;
                    // The store is reordered only after the server accepts; the local list already
                    // shows the new order.
                    StickerStore.getInstance().reorder(to, from);
                }

                @Override
                public final void onError(VKApiExecutionException exception) {
                    pendingRequest = null;
                    super.onError(exception);
                    // Roll the local order back when the server rejects it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public final void run() {
                            StickerStockItem newItem = activeStickers.remove(to);
                            activeStickers.add(from, newItem);
                            updateList();
                        }
                    });
                }
            }).exec();
        }
    }

}
