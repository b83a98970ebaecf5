/*
 * Shows a catalog of gifts for the users passed in the arguments, grouped by category, with the
 * sender's vote balance above it. loadPage fetches the whole catalog in one request, stores the
 * balance and the first notification, then hands the categories to the paged list. Its adapter
 * lays out an optional notification row, then a header row and a horizontally scrolling gift row
 * for each category, then a footer. Tapping a gift opens the send dialog, and a header's action
 * opens the full category. A gift-sent broadcast lowers remaining stock and can disable sticker
 * gifts in place, while getSpanCount sizes the cards from the list width.
 */
package com.renrero.next.fragments.gifts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.api.gifts.GiftCatalogRequest;
import com.vk.attachpicker.AttachActivity;
import com.vk.attachpicker.AttachPickerCallback;
import com.vk.common.view.UserNotificationView;
import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.vk.extensions.NavigationExtKt;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.models.GiftCategory;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.data.UserNotification;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.recyclerview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import me.brasavel.appkit.views.UsableRecyclerView;

public class GiftsCatalogFragment extends GridListFragment<GiftCategory> implements AttachPickerCallback {
	/**
	 * Gap between gift cards, used both by the row decoration and by the card width math in
	 * getSpanCount.
	 */
	private static final int ITEM_SPACING=me.brasavel.appkit.c.ViewHelper.dp(8.0f);
	/**
	 * One static decoration shared by every gift row, so each row removes it before adding it to
	 * avoid stacking it twice on a reused list.
	 */
	private static final SpaceItemDecoration SPACING_DECORATION=new SpaceItemDecoration(0, 0, ITEM_SPACING, 0);
	/**
	 * Recipients from the "users" argument; show() puts in zero or one id, and the list is passed
	 * on unchanged to the send dialog and the category screen.
	 */
	private ArrayList<Integer> userIds;
	private int balance;
	/**
	 * Set only when there is exactly one recipient, otherwise left at 0; sent with the catalog
	 * request and looked up in sent-gift broadcasts.
	 */
	private int userId;
	private int minGiftSize;
	private TextView balanceView;
	/**
	 * sidePadding is fixed in onCreate; cardWidth and headerHeight are recomputed in getSpanCount
	 * and read by the row holders each time they bind.
	 */
	private int sidePadding, cardWidth, headerHeight;
	private final Consumer<CatalogedGift> giftClickListener=new Consumer<CatalogedGift>() {
		@Override
		public final void accept(final CatalogedGift o) {
			final CatalogedGift g=(CatalogedGift)o;
			onGiftClicked(g);
		}
	};
	private final Rect contentPadding=new Rect();
	/**
	 * Hairline dividers at least 1 px thick, since half a dp can round to 0 on low-density
	 * screens; the adapter is passed in as the provider of where they go.
	 */
	private final DividerItemDecoration gridDecoration=new DividerItemDecoration((DividerItemDecoration.DividerProvider)getAdapter(), Math.max(me.brasavel.appkit.c.ViewHelper.dp(0.5f), 1), 0xFFd7d8d9, me.brasavel.appkit.c.ViewHelper.dp(8.0f));
	/**
	 * Updates the cached catalog after a send so the user sees stock and availability change
	 * without reloading.
	 */
	private final BroadcastReceiver giftSentReceiver=new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final CatalogedGift g=(CatalogedGift)intent.getParcelableExtra("gift");
			final int[] userIds=intent.getIntArrayExtra("user_ids");
			if (GiftsCatalogFragment.this.items != null) {
				for (final GiftCategory gc : GiftsCatalogFragment.this.items) {
					if (gc.itemsById == null) {
						continue;
					}
					// Each category keeps a by-id map; the same gift object is found there, and
					// categories without a map are skipped.
					final CatalogedGift catalogedGift=gc.itemsById.get(g.gift.id);
					if (catalogedGift == null) {
						continue;
					}
					boolean changed=false;
					// Arrays.binarySearch gives a defined answer only if "user_ids" is sorted
					// ascending; a sticker gift becomes unavailable once it has been sent to the
					// user this catalog is for.
					if (catalogedGift.gift.stickersProductId != null && Arrays.binarySearch(userIds, GiftsCatalogFragment.this.userId) >= 0) {
						catalogedGift.disabled=true;
						changed=true;
					}
					if (catalogedGift.remaining !=null) {
						// Stock drops by one per recipient, e.g. 5 left sent to 2 users leaves 3;
						// once isSoldOut holds, the gift leaves the category's list.
						catalogedGift.remaining-=userIds.length;
						if (catalogedGift.isSoldOut()) {
							gc.items.remove(catalogedGift);
						}
						changed=true;
					}
					// The value is the row adapter stored by GiftRowHolder.bind, so it is null for
					// a category whose row has never been bound.
					if (changed && gc.getValue() != null) {
						((RecyclerView.Adapter)gc.getValue()).notifyDataSetChanged();
					}
					// Only the first category holding the sent gift is updated
					return;
				}
			}
		}
	};
	public GiftsCatalogFragment() {
		super(30);
		setLayout(R.layout.window_content_layout);
		setContentLayout(R.layout.gifts_catalog_content);
	}
	/**
	 * Opens the catalog with at most one recipient and the source tag, on the gifts dialog
	 * background, with the tablet dialog builder attached for tablets.
	 */
	public static void show(@NonNull final Context context, @Nullable final UserProfile user, final String sourceRef) {
		final ArrayList<Integer> userIds=new ArrayList<>();
		if (user != null) {
			userIds.add(user.uid);
		}
		final Bundle args=new Bundle();
		args.putIntegerArrayList("users", userIds);
		args.putString("ref", sourceRef);
		NavigationExtKt.withListenerOnTablet(NavigationExtKt.withColorRes(new NavigationBuilder(GiftsCatalogFragment.class, args), R.color.gifts_dialog_bg), new TabletDialogActivity.Builder()).start(context);
	}

	/**
	 * Builds "your balance" text plus the number in a medium font plus the plural word; for
	 * balance 15 the span covers exactly the two digits just appended. Needs balanceView from
	 * onViewCreated.
	 */
	private void updateBalance() {
		final String balStr=Integer.toString(balance);
		final SpannableStringBuilder ssb=new SpannableStringBuilder(getString(R.string.your_balance));
		ssb.append(balStr);
		ssb.setSpan(new Font.FontSpan(Font.Medium), ssb.length()-balStr.length(), ssb.length(), 0);
		ssb.append(getResources().getQuantityString(R.plurals.balance_votes_simple, balance));
		balanceView.setText(ssb);
	}

	@Override
	public final ViewGroup getToolbarView(final Context context) {
		return getToolbar();
	}

	@Override
	protected final void loadPage(final int offset, final int count) {
		// offset and count are ignored: a single request for userId returns every category, the
		// balance and the notifications.
		currentRequest=new GiftCatalogRequest(getActivity(), userId).setCallback(new ApiCallback() {
			@Override
			public final void onError(final VKApiExecutionException ApiException) {
				GiftsCatalogFragment.this.onError(ApiException);
			}

			@Override
			public final void onSuccess(final Object o) {
				final GiftCatalogRequest.GiftCatalogResult giftCatalogResult=(GiftCatalogRequest.GiftCatalogResult)o;
				// The balance is stored before onItemsLoaded because that override calls
				// updateBalance.
				balance=giftCatalogResult.balance;
				if (giftCatalogResult.notifications != null && giftCatalogResult.notifications.size() > 0) {
					((CatalogAdapter)GiftsCatalogFragment.this.getAdapter()).setNotification(giftCatalogResult.notifications.get(0));
				} else {
					((CatalogAdapter)GiftsCatalogFragment.this.getAdapter()).setNotification(null);
				}
				GiftsCatalogFragment.this.onItemsLoaded(giftCatalogResult.categories);
			}
		}).exec();
	}

	final void onGiftClicked(final CatalogedGift g) {
		// Disabled gifts show a short toast instead, with a separate message for sticker gifts.
		if (!g.disabled) {
			GiftSendDialog.show(getActivity(), userIds, g, balance, getArguments().getString("ref"));
		} else {
			Toast.makeText(getActivity(), g.gift.stickersProductId == null ? R.string.gift_disabled_error : R.string.gift_sticker_disabled_error, 0).show();
		}
	}

	final void openCategory(final GiftCategory gc) {
		GiftsFragment.show(getActivity(), userIds, gc, balance, getArguments().getString("ref"));
	}

	@Override
	public final void onItemsLoaded(final List<GiftCategory> l) {
		super.onItemsLoaded(l);
		updateBalance();
	}

	@Override
	public final boolean isTitleVisible() {
		// Inside the attach picker the title and toolbar are hidden.
		return !(getActivity() instanceof AttachActivity) && super.isTitleVisible();
	}

	@Override
	protected final GridListFragment<GiftCategory>.GridAdapter<BaseViewHolder> createAdapter() {
		return new CatalogAdapter();
	}

	@Override
	protected final int getSpanCount() {
		// Stretch the gift size so that the last visible gift in a row is cut at about three quarters
		int totalItemSize=recyclerView.getWidth()-sidePadding;
		final int itemSize=minGiftSize+contentPadding.left+contentPadding.right;
		// f is how many cards plus gaps fit, counting one extra gap so the last card needs none.
		// Example with ITEM_SPACING 16, item 200, width 1000: 1016/216 = 4.70, fraction 0.70, so
		// cards stay at minGiftSize.
		final float f=(totalItemSize+ITEM_SPACING)/(float)(itemSize+ITEM_SPACING);
		final float frac=f-(int)f;
		cardWidth=minGiftSize;
		// A fraction near a whole card is stretched or shrunk so 0.75 of a card shows at the edge.
		// Width 1100: f = 5.17, columns = 4, 1116/4.75 - 16 = 218. Width 1250: f = 5.86, columns =
		// 5, 1266/5.75 - 16 = 204.
		if (frac <= 0.25f || frac > 0.75f) {
			final int columns=(int)(f-0.5f);
			final float newFrac=columns+0.75f;
			final float newItemSize=(totalItemSize+ITEM_SPACING)/newFrac-ITEM_SPACING;
			cardWidth=(int)newItemSize;
		}
		// The row's minimum height is the card plus 40dp; all rows are rebound so they pick up the
		// new sizes, and returning 1 makes every adapter row one full-width column.
		headerHeight=contentPadding.top+cardWidth+me.brasavel.appkit.c.ViewHelper.dp(40.0f);
		getAdapter().notifyDataSetChanged();
		return 1;
	}

	@Override
	protected final GridLayoutBuilder createItemDecoration() {
		// Removing first keeps a single copy when the decoration is rebuilt; the inset is
		// sidePadding on tablets and 16dp otherwise, and no grid builder is returned.
		recyclerView.removeItemDecoration(gridDecoration);
		recyclerView.addItemDecoration(gridDecoration.withInsets(isTablet ? sidePadding : me.brasavel.appkit.c.ViewHelper.dp(16.0f), 0));
		return null;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated view reuses the loaded categories and only redraws the balance text.
		if (!loaded) {
			loadData();
		} else {
			updateBalance();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Side padding is the dimension minus the content's left padding and 4dp.
		sidePadding=getResources().getDimensionPixelSize(R.dimen.gifts_padding)-contentPadding.left-me.brasavel.appkit.c.ViewHelper.dp(4.0f);
		minGiftSize=getResources().getDimensionPixelSize(R.dimen.gift_min_size);
		if (getActivity() instanceof AttachActivity) {
			// The attach picker uses smaller 96dp gifts, which also changes the card width math.
			minGiftSize=Screen.dp(96.0f);
		}
		userIds=getArguments().getIntegerArrayList("users");
		if (userIds != null && userIds.size() == 1) {
			userId=userIds.get(0);
		}
		setRefreshEnabled(false);
		setTitle(R.string.select_gift);
		// Only senders holding the app's data permission can reach the receiver; it is
		// unregistered in onDestroy, so the two calls must stay paired.
		getActivity().registerReceiver(giftSentReceiver, new IntentFilter("com.vkontakte.android.ACTION_GIFT_SENT"), "com.renrero.next.permission.ACCESS_DATA", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(giftSentReceiver);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		balanceView=(TextView)view.findViewById(R.id.balance);
		if (getActivity() instanceof AttachActivity) {
			// In the attach picker the fragment paints the dialog background itself and drops its
			// toolbar.
			view.setBackgroundColor(getResources().getColor(R.color.gifts_dialog_bg));
			getToolbar().setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean isToolbarVisible() {
		return !(getActivity() instanceof AttachActivity) && super.isToolbarVisible();
	}

	/**
	 * Positions: optional notification at 0, then header and gift row pairs per category, then one
	 * footer.
	 */
	private final class CatalogAdapter extends GridListFragment<GiftCategory>.GridAdapter<BaseViewHolder> implements DividerItemDecoration.DividerProvider {
		private UserNotification notification;
		/**
		 * Horizontal scroll state of each gift row, keyed by adapter position, so a row scrolls
		 * back to where it was after recycling.
		 */
		private SparseArray<Parcelable> savedStates;

		private CatalogAdapter() {
			this.savedStates=new SparseArray<>();
		}

		private boolean hasNotification() {
			return this.notification != null;
		}

		public final int getHeaderType(final int position) {
			return 0;
		}

		public final void setNotification(final UserNotification notification) {
			// Picks change, remove or insert on row 0 from the before and after states; null to
			// null sends nothing.
			final boolean wasShowing=this.notification != null;
			this.notification=notification;
			if (wasShowing && this.notification != null) {
				this.notifyItemChanged(0);
			} else if (wasShowing && this.notification == null) {
				this.notifyItemRemoved(0);
			} else if (!wasShowing && this.notification != null) {
				this.notifyItemInserted(0);
			}
		}

		@Override
		public final void onBindItem(final BaseViewHolder holder, final int position) {
			final int type=getItemViewType(position);
			if (type == 3) {
				holder.bindItem(this.notification);
			}
			if (type != 2 && type != 3) {
				// Each category takes two rows: a section header and a row of gifts
				holder.bindItem(GiftsCatalogFragment.this.items.get((this.hasNotification() ? (position-1) : position) >> 1));
			}
			if (type == 0) {
				// Restores the saved horizontal scroll for this position, if any.
				final Parcelable state=this.savedStates.get(position);
				if (state != null) {
					((RecyclerView)holder.itemView).getLayoutManager().onRestoreInstanceState(state);
				}
			}
		}

		@Override
		public final boolean isFullSpan(final int position) {
			final int type=getItemViewType(position);
			return type == 0 || type == 3;
		}

		@Override
		public final int getItemCount() {
			// Example: 3 categories with a notification give 1 + 6 + 1 = 8 rows; with nothing
			// loaded only the footer remains.
			return (this.hasNotification() ? 1 : 0)+(GiftsCatalogFragment.this.items.size() << 1)+1;
		}

		// 0 - gifts row, 1 - section header, 2 - footer, 3 - notification
		@Override
		public final int getItemViewType(final int position) {
			// The footer check comes first, so it wins even when it is the only row.
			if (position == this.getItemCount()-1) {
				return 2;
			}
			if (position == 0 && this.hasNotification()) {
				return 3;
			}
			if (this.hasNotification()) {
				// With a notification every row shifts by one, so headers sit on odd positions.
				return (position % 2 == 1) ? 1 : 0;
			}
			return (position % 2 == 0) ? 1 : 0;
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			this.onBindItem((BaseViewHolder)holder, position);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			switch (viewType) {
				case 0: {
					return new GiftRowHolder(parent);
				}
				case 1: {
					return new SectionHeaderHolder(parent);
				}
				case 2: {
					return new FooterHolder(parent);
				}
				case 3: {
					return new NotificationHolder(this, parent);
				}
				default:
					return null;
			}
		}

		@Override
		public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
			final BaseViewHolder bholder=(BaseViewHolder)holder;
			if (bholder.getItemViewType() == 0) {
				// The row's scroll state is saved under its position before the holder is reused
				// for another category.
				this.savedStates.put(bholder.getAdapterPosition(), ((RecyclerView)bholder.itemView).getLayoutManager().onSaveInstanceState());
			}
		}

	}

	/**
	 * One category's gifts as a horizontal list that owns its own adapter.
	 */
	private final class GiftRowHolder extends BaseViewHolder {
		private final UsableRecyclerView list;
		private final RecyclerView.Adapter adapter;
		private int lastHeight;
		private List<CatalogedGift> gifts;
		int height;

		public GiftRowHolder(final ViewGroup parent) {
			super(new UsableRecyclerView(parent.getContext()));
			this.height=-1;
			this.list=(UsableRecyclerView)this.itemView;
			list.setNestedScrollingEnabled(false);
			list.setClipToPadding(false);
			list.setPadding(sidePadding, 0, sidePadding, 0);
			// Orientation 0 is horizontal, not reversed.
			list.setLayoutManager(new LinearLayoutManager(this.itemView.getContext(), 0, false));
			adapter=new GiftsAdapter();
			list.setAdapter(adapter);
			list.removeItemDecoration(SPACING_DECORATION);
			list.addItemDecoration(SPACING_DECORATION);
		}

		@Override
		public final void bind(final Object o) {
			final GiftCategory category=(GiftCategory)o;
			gifts=category.items;
			// Links the category to this row's adapter so the gift-sent receiver can refresh it.
			category.setValue(adapter);
			adapter.notifyDataSetChanged();
			// The minimum height is only reset when getSpanCount has changed headerHeight since
			// the last bind.
			if (lastHeight != headerHeight) {
				lastHeight=headerHeight;
				list.setMinimumHeight(headerHeight);
			}
		}

		private final class GiftsAdapter extends UsableRecyclerView.a_2 {

			@Override
			public final String getImageURL(final int position, final int total) {
				// The image URL is chosen for minGiftSize, not for the stretched cardWidth.
				return GiftRowHolder.this.gifts.get(position).gift.getImageUrl(minGiftSize);
			}

			@Override
			public final int getImageCountForItem(final int position) {
				return 1;
			}

			@Override
			public final int getItemCount() {
				// Before the first bind there is no list, so the row is empty.
				return (GiftRowHolder.this.gifts==null)?0:GiftRowHolder.this.gifts.size();
			}

			@Override
			public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
				((GiftCatalogHolder)holder).setImageSize(cardWidth).bindItem(GiftRowHolder.this.gifts.get(position));
			}

			@Override
			public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
				// New cards get the shared click listener and the current card width; bound cards
				// get the width again on every bind.
				return new GiftCatalogHolder(parent).setClickListener(giftClickListener).setImageSize(cardWidth);
			}

		}

	}

	/**
	 * Shows a category title; its action view opens the full category screen.
	 */
	private final class SectionHeaderHolder extends BaseViewHolder implements View.OnClickListener {
		private final TextView titleView;
		private final TextView actionView;

		public SectionHeaderHolder(final ViewGroup parent) {
			super(R.layout.gifts_section_header, parent);
			this.titleView=(TextView)this.findView(R.id.title);
			this.actionView=(TextView)this.findView(R.id.action);
			this.actionView.setOnClickListener((View.OnClickListener)this);
		}

		@Override
		public final void bind(final Object o) {
			final GiftCategory category=(GiftCategory)o;
			this.titleView.setText(category.title);
		}

		@Override
		public final void onClick(final View v) {
			// getItem is the category last bound to this header.
			GiftsCatalogFragment.this.openCategory((GiftCategory)this.getItem());
		}

	}

	/**
	 * Fixed footer layout with nothing to bind.
	 */
	private final class FooterHolder extends BaseViewHolder {

		public FooterHolder(@NonNull final ViewGroup parent) {
			super(R.layout.gifts_catalog_footer, parent);
		}

		@Override
		public final void bind(final Object o) {
		}

	}

	/**
	 * Shows the catalog notification; hiding it from the view removes row 0 through
	 * setNotification(null).
	 */
	private final class NotificationHolder extends BaseViewHolder {

		public NotificationHolder(final CatalogAdapter catalogAdapter, @NonNull final ViewGroup parent) {
			super(new UserNotificationView(parent.getContext()));
			// The background is cleared so the catalog background shows behind the notification.
			this.itemView.setBackground(null);
			((UserNotificationView)this.itemView).setOnHideCallback(new Function1() {
				@Override
				public final Object invoke(final Object p1) {
					catalogAdapter.setNotification(null);
					return Unit.INSTANCE;
				}
			});
		}

		@Override
		public final void bind(final Object o) {
			final UserNotification notification=(UserNotification)o;
			((UserNotificationView)this.itemView).setNotification(notification);
		}

	}

}
