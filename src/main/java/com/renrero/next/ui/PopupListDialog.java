/*
 * Shows a list of items in a dimmed, dropdown-style dialog window and dismisses it on an item
 * click, a back press or a touch that ends on the window background. `show` wires an `ItemAdapter`
 * into a `ListView`, and `applyWindowLayout` places and sizes the window, both before showing and
 * again each time the window regains focus. Each row is built by `ItemHolder`, which picks its
 * layout and how it loads the title and icon by the types of an `Item`'s values. `FriendsPopup`
 * fills the list with up to five friends plus two action rows. It uses a `DialogListener` to get
 * the live adapter while the dialog is attached, and so can refresh the rows on a friend-list
 * broadcast.
 */
package com.renrero.next.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.ViewUtils;
import com.renrero.next.functions.Consumer;
import com.renrero.next.data.Analytics;
import com.renrero.next.data.Friends;
import com.renrero.next.mods.DarkMod;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog that looks like a dropdown menu.
 */
public class PopupListDialog {
    /**
     * Items pass to the adapter as given, and a click reports the item's `id` field as the `id`
     * argument. `x` is a horizontal offset for the chosen gravity, and `width` is in pixels for
     * both the window and the list. `dialogListener` may be null.
     */
    public static void show(Context context, List<Item> items, int gravity, int x, int width, AdapterView.OnItemClickListener listener, @Nullable DialogListener dialogListener) {
        ItemAdapter adapter = new ItemAdapter(items);
        Dialog dialog = new Dialog(context, R.style.ListDialog) {
            @Override
            public void onBackPressed() {
                ViewUtils.dismissDialog(this);
            }

            // The layout is applied again whenever the window gains focus, so any changes to the
            // window's attributes after showing are overwritten with this placement.
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus)
                    applyWindowLayout(getWindow(), gravity, width, x);
            }

            // The adapter is handed out only between attach and detach, which lets a listener push
            // new items into the visible list.
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (dialogListener != null)
                    dialogListener.onAttached(adapter);
            }

            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                if (dialogListener != null)
                    dialogListener.onDetached(adapter);
            }
        };
        Window w = dialog.getWindow();
        View contentView = w.getDecorView();

        applyWindowLayout(w, gravity, width, x);

        ViewCompat.setElevation(contentView, 0);

        contentView.setBackgroundResource(android.R.color.transparent);
        DarkMod.setDarkBgSec(contentView);
        // Returning false leaves the event to the normal dispatch, so a tap on a list row still
        // reaches the list. The dialog is dismissed on any up or cancel that arrives at the decor
        // view.
        contentView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ViewUtils.dismissDialog(dialog);
            }

            return false;
        });

        // The window fills the screen so that touches beside the list land on the decor view and
        // close the dialog. The list itself keeps the requested width through the layout params
        // given to `setContentView`.
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ListView list = new ListView(context);
        list.setPadding(0, Screen.dp(8), 0, Screen.dp(8));
        list.setClipToPadding(true);
        list.setSelector(R.drawable.highlight);
        list.setBackgroundResource(R.drawable.list_dialog_bg);
        list.setDividerHeight(0);
        list.setAdapter(adapter);
        // The caller's listener runs before the dismiss, while the dialog and its adapter are
        // still attached.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null)
                listener.onItemClick(parent, view, position, id);

            ViewUtils.dismissDialog(dialog);
        });

        dialog.setContentView(list, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches are already handled by the decor view's touch listener, so the dialog's
        // own outside-cancel is switched off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * `lp.x` is shifted 5dp from the requested offset. With `Gravity.END` and x = dp(16), the
     * window sits 11dp from the right edge.
     */
    private static void applyWindowLayout(Window w, int gravity, int width, int x) {
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = gravity;
        lp.x = x - Screen.dp(5);

        lp.width = width;

        lp.dimAmount = 0.2f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // When analytics is enabled, the window gets a fixed pixel height instead of wrapping its
        // content.
        if (Analytics.isEnabled()) {
            WindowManager windowManager = w.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);

            // Available height is the display height minus the status bar and 12dp. It is wrapped
            // as the window height in pixels.
            int height = point.y - ViewUtils.getStatusBarHeight() - Screen.dp(12);
            lp.height = height;
            lp.y = x + Screen.dp(12);
        } else {
            lp.y = x - Screen.dp(9);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        w.setAttributes(lp);
    }

    /**
     * Registers its broadcast receiver while the dialog is attached and unregisters it on detach.
     * The two calls must stay paired, or the receiver is left registered or unregistering fails.
     */
    public static final class FriendsPopup extends PopupListDialog {
        private ItemAdapter adapter = null;
        private BroadcastReceiver friendListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The rows are rebuilt from the current friend list only while an adapter is held.
                if ("com.vkontakte.android.FRIEND_LIST_CHANGED".equals(intent.getAction())) {
                    if (adapter != null)
                        adapter.setItems(buildFriendItems(context));
                }
            }
        };
        private DialogListener listener = new DialogListener() {
            @Override
            public void onAttached(ItemAdapter a) {
                adapter = a;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.vkontakte.android.FRIEND_LIST_CHANGED");
                // Registration goes through the application context and requires the sender to
                // hold the given permission.
                AppContextHolder.context.registerReceiver(friendListReceiver, intentFilter, "com.renrero.next.permission.ACCESS_DATA", null);
            }

            @Override
            public void onDetached(ItemAdapter a) {
                // The stored adapter is not cleared here, so a broadcast can no longer reach it
                // only because the receiver is unregistered.
                adapter = a;
                AppContextHolder.context.unregisterReceiver(friendListReceiver);
            }
        };

        /**
         * Friend rows use type 0 and the friend's uid as id, with the photo as an image address.
         * The two action rows use type 1 with `Integer.MAX_VALUE` and `Integer.MIN_VALUE` as ids,
         * so a caller can tell them apart from uids. With eight friends, five rows remain, for
         * seven items in all.
         */
        private static ArrayList<Item> buildFriendItems(Context context) {
            ArrayList<Item> items = new ArrayList<>();
            ArrayList<UserProfile> friends = new ArrayList<>();
            Friends.getFriends(friends);
            if (friends.size() > 5)
                friends.subList(5, friends.size()).clear();

            for (int i = 0; i < friends.size(); i++) {
                UserProfile friend = friends.get(i);
                items.add(new Item(0, friend.uid, friend.fullName, R.color.almost_black, friend.photo, R.drawable.user_placeholder));
            }

            items.add(new Item(Integer.MAX_VALUE, R.string.create_conversation, new TintedDrawable(ContextCompat.getDrawable(context, R.drawable.ic_users_24), ContextCompat.getColor(context, R.color.accent_blue))));
            items.add(new Item(Integer.MIN_VALUE, R.string.write_a_message_2, new TintedDrawable(ContextCompat.getDrawable(context, R.drawable.ic_write_24), ContextCompat.getColor(context, R.color.accent_blue))));

            return items;
        }

        /**
         * The callback receives the clicked row's id: a friend's uid, or one of the two action
         * ids.
         */
        public void showPicker(Context context, int x, Consumer<Long> callback) {
            PopupListDialog.show(context, buildFriendItems(context), Gravity.TOP | Gravity.END, Screen.dp(16), Screen.dp(262), (parent, view, position, id) -> callback.accept(id), listener);
        }
    }

    /**
     * `getItemId` returns each item's own id instead of its position, which is what the click
     * listener passes on.
     */
    public static final class ItemAdapter extends BaseAdapter {
        private List<Item> items = Collections.emptyList();

        public ItemAdapter(List<Item> i) {
            setItems(i);
        }

        /**
         * A null list becomes an empty one, so `getCount` and the other accessors never see null.
         */
        public void setItems(List<Item> i) {
            items = i == null ? Collections.emptyList() : i;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        /**
         * Every item's `type` must be 0 or 1, because `ListView` uses it directly as a view-type
         * index below this count.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;

            // A new row is inflated only when none is recycled. Type 1 takes the icon layout and
            // every other type the plain one. A recycled row is always of the same view type, so
            // the holder stored in its tag matches its layout.
            if (convertView == null) {
                int type = items.get(position).type;
                int resId;

                if (type == 1) resId = R.layout.dialog_list_item_icon;
                else resId = R.layout.dialog_list_item;

                holder = new ItemHolder(parent.getContext(), resId);
                convertView = holder.itemView;
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.bindItem(items.get(position));

            return convertView;
        }
    }

    /**
     * `title` is either a string resource id (`Integer`) or text (`String`). `icon` is a drawable
     * resource id (`Integer`), an image address (`String`) or a `Drawable`. `textColor` is a color
     * resource id.
     */
    public static final class Item {
        final int type;
        final int id;
        final Object title;
        final Object icon;
        final int textColor;
        final int extra;

        Item(int type, int id, Object title, @ColorRes int textColor, Object icon, int extra) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.textColor = textColor;
            this.extra = extra;
        }

        /**
         * Builds an action row: type 1, accent-blue text and no extra value.
         */
        public Item(int id, Object title, Object icon) {
            this(1, id, title, R.color.accent_blue, icon, 0);
        }
    }

    public static final class ItemHolder extends BaseViewHolder {
        private TextView title;
        private VKImageView icon;

        /**
         * `type` here is the layout resource to inflate. The layout must contain views with the
         * ids `android.R.id.text1` and `android.R.id.icon`. Storing the holder as the view's tag
         * is what lets `getView` reuse it.
         */
        public ItemHolder(Context context, int type) {
            super(View.inflate(context, type, null));
            itemView.setTag(this);
            title = (TextView) findView(android.R.id.text1);
            icon = (VKImageView) findView(android.R.id.icon);
        }

        @Override
        public void bind(Object i) {
            Item item = (Item) i;

            // A title or icon of any other type is left untouched, so a recycled row keeps what it
            // showed before.
            if (item.title instanceof Integer) {
                title.setText((Integer) item.title);
            } else if (item.title instanceof String) {
                title.setText(((String) item.title));
            }

            // `textColor` is treated as a color resource id and resolved here on each bind.
            title.setTextColor(title.getResources().getColor(item.textColor));

            if (item.icon instanceof Integer) {
                icon.loadResource((Integer) item.icon);
                icon.setActualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else if (item.icon instanceof String) {
                icon.load(((String) item.icon));
                icon.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
            } else if (item.icon instanceof Drawable) {
                icon.setImageDrawable((Drawable) item.icon);
                icon.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    }

    /**
     * Called with the dialog's adapter when its window is attached and when it is detached.
     */
    public interface DialogListener {
        void onAttached(ItemAdapter adapter);

        void onDetached(ItemAdapter adapter);
    }
}
