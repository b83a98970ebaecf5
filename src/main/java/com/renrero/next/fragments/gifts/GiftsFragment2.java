/*
 * Shows a paged list of gifts received by one account: the profile in the "user" argument or, when
 * that is absent, the signed-in user. Pages come from GiftsRequest keyed by ownerId, and
 * GiftsAdapter gives each loaded GiftItem a GiftHolder row. On the viewer's own list, with gifts
 * allowed, it doubles the row count so that a SendGiftHolder row bound to the same item follows
 * each gift. Gift rows open a popup to view the sender's gifts (reopening this fragment for them)
 * or to delete the gift through GiftDeleteListener. The floating button and the send rows open
 * GiftsCatalogFragment.
 */
package com.renrero.next.fragments.gifts;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vk.api.gifts.GiftsRequest;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.user.UserProfileGift;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.UserProfile;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.models.GiftItem;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;

import me.brasavel.appkit.views.UsableRecyclerView;

public class GiftsFragment2 extends GridListFragment<GiftItem> implements View.OnClickListener {
	/**
	 * Row dividers come from the adapter's DividerProvider answers and are at least 1 px thick
	 * even where half a dp rounds to zero. Their side insets are set in createItemDecoration and
	 * read back by SendGiftHolder when it measures room for its label.
	 */
	final DividerItemDecoration decoration = new DividerItemDecoration((DividerItemDecoration.DividerProvider) getAdapter(), Math.max(1, me.brasavel.appkit.c.ViewHelper.dp(0.5f)), 0x26000000, 0);
	Drawable placeholder;
	/**
	 * Null means the list belongs to the signed-in user, which also lets canSendGifts add send
	 * rows.
	 */
	@Nullable
	UserProfile profile;
	/**
	 * Account whose gifts are requested, set in onCreate. It is compared with the signed-in user
	 * to choose the title, the floating button, the delete entry and the private marker.
	 */
	int ownerId;

	public GiftsFragment2() {
		super(25);
		setLayout(R.layout.fab_loader_fragment);
	}

	@Override
	protected void loadPage(int offset, int count) {
		// Keeps the running request in currentRequest, and replies go to a FragmentApiCallback
		// bound to this fragment.
		currentRequest = new GiftsRequest(ownerId, offset, count).execute(new FragmentApiCallback(this)).build();
	}

	/**
	 * The floating button passes this list's profile and each send row passes the gift's sender.
	 */
	final void openProfileGifts(UserProfile profile) {
		GiftsCatalogFragment.show(getActivity(), profile, "profile_gifts");
	}

	@Override
	protected GridAdapter createAdapter() {
		return new GiftsAdapter();
	}

	@Override
	protected int getSpanCount() {
		return 1;
	}

	@Override
	protected GridLayoutBuilder createItemDecoration() {
		GridLayoutBuilder res = new GridLayoutBuilder(getAdapter(), !isTablet);
		int idp = me.brasavel.appkit.c.ViewHelper.dp(8.0f);
		// On wide screens the side padding is half the width beyond 924, but never under 16,
		// converted with dp. For example, screenWidth 1024 gives dp(50), exactly 924 gives dp(16),
		// and anything narrower gets 0.
		int pad = screenWidth >= 924 ? me.brasavel.appkit.c.ViewHelper.dp(Math.max(16, (screenWidth - 840 - 84) / 2)) : 0;
		// Divider insets are the post side padding plus that outer padding, so with pad 0 they
		// equal post_side_padding alone.
		int decorationPad = getResources().getDimensionPixelSize(R.dimen.post_side_padding) + pad;
		// These paddings and insets also feed the width check in SendGiftHolder.bind, so changing
		// them changes which send label is chosen.
		recyclerView.setPadding(pad, idp, pad, 0);
		recyclerView.addItemDecoration(decoration.withInsets(decorationPad, decorationPad));
		return res.setTopMargin(idp);
	}

	@Override
	public void onActivityCreated(Bundle o) {
		super.onActivityCreated(o);
		// Loads only when nothing is held yet, so a list that is already filled is not requested
		// again.
		if (items == null || items.isEmpty())
			refresh();
	}

	@Override
	public void onClick(View view) {
		openProfileGifts(profile);
	}

	@Override
	public void onCreate(Bundle o) {
		super.onCreate(o);
		// A missing "user" entry gives null, which makes this the signed-in user's list and takes
		// ownerId from AuthManager.
		profile = getArguments().getParcelable("user");
		ownerId = profile == null ? AuthManager.getInstance().getUserId() : profile.uid;
		placeholder = getResources().getDrawable(R.drawable.gift_placeholder);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The own list gets the fixed title; other lists use the "title" argument, which
		// GiftsFragmentBuilder.withTitle and the sender menu fill.
		setTitle(AuthManager.isCurrentUser(ownerId) ? getString(R.string.gifts_my) : getArguments().getString("title"));
		ImageView fab = view.findViewById(R.id.fab);
		// The floating button is offered only on someone else's list and only when the account may
		// send gifts.
		if (!AuthManager.isCurrentUser(ownerId) && AuthManager.getInstance().isGiftsAllowed()) {
			fab.setImageDrawable(new TintedDrawable(getResources().getDrawable(R.drawable.ic_gift_24), 0xFFFFFFFF));
			fab.setOnClickListener(this);
		} else {
			fab.setVisibility(View.GONE);
			((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(null);
		}
		recyclerView.setDrawSelectorOnTop(true);
		// A gift row's selector also covers the "send gift" row right below it
		recyclerView.setSelectorBoundsProvider(new UsableRecyclerView.SelectorBoundsProvider() {
			@Override
			public void getSelectorBounds(View child, Rect outRect) {
				// Returns with outRect untouched when the list view is gone.
				if (recyclerView == null)
					return;
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
				outRect.left = child.getLeft();
				outRect.right = child.getRight();
				outRect.top = child.getTop();
				outRect.bottom = child.getBottom();
				if (holder instanceof GiftHolder) {
					RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
					// Walks the layout manager's children in order to find the view attached right
					// after this gift row. It is null when the gift row is the last child, and the
					// bottom grows only when that next view is a send row.
					for (int i = 0; i < lm.getChildCount(); i++) {
						View siblingView = lm.getChildAt(i);
						if (siblingView == child) {
							siblingView = lm.getChildAt(i + 1);
							if (siblingView != null && recyclerView.getChildViewHolder(siblingView) instanceof SendGiftHolder) {
								outRect.bottom = siblingView.getBottom();
							}
							break;
						}
					}
				}
			}
		});
	}

	// When gifts can be sent, every gift row is followed by a "send gift" row
	private final class GiftsAdapter extends GridAdapter<BaseViewHolder<GiftItem>> implements DividerItemDecoration.DividerProvider {
		@Override
		public int getSpanSize(int position) {
			// Gift rows and send rows return different values only when send rows are interleaved;
			// otherwise every row returns 30.
			if (canSendGifts())
				return (getItemViewType(position) == 0 ? 2 : 4) | 0x18;
			return 30;
		}

		@Override
		public final String getImageURL(int item, int image) {
			// Image 0 is the gift thumbnail and any other index is the sender's photo; send rows
			// have no images. Positions are halved as in onBindItem, so position 4 reads items[2].
			if (getItemViewType(item) == 0) {
				int pos = canSendGifts() ? item >> 1 : item;
				GiftItem gift = items.get(pos);
				if (image == 0)
					return gift.gift.thumbUrl;
				return gift.fromUser.photo;
			}
			return null;
		}

		@Override
		public void onBindItem(BaseViewHolder<GiftItem> holder, int position) {
			// Both rows of a pair bind the same GiftItem: positions 4 and 5 both become item 2, so
			// a SendGiftHolder sees the gift it sits under.
			if (canSendGifts())
				position = position >> 1;
			super.onBindItem(holder, position);
		}

		/**
		 * Returns 2 for a gift with a known sender, 1 for an anonymous gift and 0 for a send row.
		 */
		public int getGiftViewType(int item) {
			if (getItemViewType(item) == 0) {
				int pos = canSendGifts() ? item >> 1 : item;
				return items.get(pos).fromUser != null ? 2 : 1;
			}
			return 0;
		}

		/**
		 * True only for gift rows in the interleaved layout. Without send rows every position is
		 * type 0, yet this returns false.
		 */
		public boolean isGiftItem(int i) {
			return canSendGifts() && getItemViewType(i) == 0;
		}

		@Override
		public int getItemCount() {
			// Doubles the base count when send rows are interleaved, so 25 loaded gifts give 50
			// rows.
			return super.getItemCount() << (canSendGifts() ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (canSendGifts()) {
				// Even positions are gift rows (type 0) and odd ones are send rows (type 1). This
				// parity must match the halving in onBindItem, getImageURL and getGiftViewType.
				return position % 2 == 1 ? 1 : 0;
			}
			return 0;
		}

		private boolean canSendGifts() {
			// Send rows appear only on the signed-in user's own list and only when gifts are
			// allowed. It is checked on every call, so a change in either flag changes the row
			// count and every position mapping.
			return (profile == null || AuthManager.isCurrentUser(profile.uid)) && AuthManager.getInstance().isGiftsAllowed();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any nonzero type builds a send row.
			return viewType == 0 ? new GiftHolder(parent) : new SendGiftHolder(parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Both holder types extend BaseViewHolder<GiftItem>, and the position-to-item mapping
			// happens in onBindItem.
			onBindItem((BaseViewHolder<GiftItem>) holder, position);
		}
	}

	private final class GiftHolder extends BaseViewHolder<GiftItem> implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, UsableRecyclerView.Clickable {
		private VKImageView photoView = findView(R.id.photo);
		private View actionsView = findView(R.id.actions);
		private VKImageView giftImage = findView(R.id.gift);
		private TextView dateView = findView(R.id.date);
		private TextView usernameView = findView(R.id.username);
		private TextView titleView = findView(R.id.title);
		private TextView subtitleView = findView(R.id.subtitle);

		public GiftHolder(ViewGroup parent) {
			super(R.layout.list_item_gift, parent);
			// Only the actions button gets this listener; whole-row taps arrive through the
			// Clickable onClick() below.
			actionsView.setOnClickListener(this);
		}

		@Override
		public void bind(GiftItem item) {
			// Without a sender photo the controller is cleared, so a reused row does not keep the
			// previous sender's picture.
			if (item.fromUser != null && !TextUtils.isEmpty(item.fromUser.photo))
				photoView.load(item.fromUser.photo);
			else
				photoView.setController(null);
			if (item.gift != null)
				giftImage.load(item.gift.thumbUrl);

			String date = TimeUtils.formatTimeAgoDetailed((int) item.date, AppContextHolder.Companion.getResources());
			usernameView.setText(item.fromUser != null ? item.fromUser.fullName : getString(R.string.gifts_anonymous));
			dateView.setText(date);
			titleView.setText(item.message);
			// The private marker shows only when the gift is private and the list is the viewer's
			// own.
			subtitleView.setVisibility(item.isPrivate() && AuthManager.isCurrentUser(ownerId)
					? View.VISIBLE : View.GONE);

			// Must run after the subtitle visibility is set: the title stays visible whenever the
			// subtitle is, even with an empty message.
			titleView.setVisibility(TextUtils.isEmpty(item.message) && subtitleView.getVisibility() == View.GONE
					? View.GONE : View.VISIBLE);
			// Actions are hidden only when the sender is unknown or hides gifts and the list is
			// not the viewer's own. Otherwise the popup gets at least one entry.
			actionsView.setVisibility(((item.fromUser == null || !item.fromUser.canSeeGifts) && !AuthManager.isCurrentUser(ownerId))
					? View.GONE : View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (getItem() == null)
				return;
			// A row tap opens the sender's profile unless fromId is 0.
			if (v == itemView && getItem().fromId != 0)
				new ProfileActivities.ProfileBuilder(getItem().fromId).start(getActivity());
			if (v == actionsView) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), v);
				// String resource ids double as menu item ids, which onMenuItemClick switches on.
				if (getItem().fromUser != null && getItem().fromUser.canSeeGifts)
					popupMenu.getMenu().add(0, R.string.gifts_of_placeholder, 0, getFormattedString(R.string.gifts_of_placeholder, getItem().fromUser.fullNameGen));

				if (AuthManager.isCurrentUser(ownerId))
					popupMenu.getMenu().add(0, R.string.delete, 0, R.string.delete);

				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.show();
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				// Deletion waits for the Yes button; GiftDeleteListener then sends the request and
				// updates this fragment's list.
				case R.string.delete:
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.confirm)
							.setMessage(R.string.gift_delete_confirm)
							.setPositiveButton(R.string.yes, new GiftDeleteListener(GiftsFragment2.this, getItem()))
							.setNegativeButton(R.string.no, null)
							.show();
					break;
				// Reopens this fragment with the sender as the "user" argument, so the new
				// instance's ownerId is the sender's uid. The entry exists only when fromUser is
				// set and can see gifts.
				case R.string.gifts_of_placeholder: {
					GiftItem gift = getItem();
					Bundle args = new Bundle();
					args.putParcelable("user", gift.fromUser);
					args.putString("title", GiftsFragment2.this.getString(R.string.gifts_of_placeholder, gift.fromUser.fullNameGen));
					new NavigationBuilder(GiftsFragment2.class, args).start(getActivity());
				}
			}
			// Every menu click is reported as handled.
			return true;
		}

		@Override
		public void onClick() {
			// Whole-row taps from the list reuse the click path with itemView, which opens the
			// sender's profile.
			onClick(itemView);
		}
	}

	private final class SendGiftHolder extends BaseViewHolder<GiftItem> implements UsableRecyclerView.Clickable {
		/**
		 * The label is the first child of the row layout.
		 */
		private TextView buttonView = (TextView) ((ViewGroup) itemView).getChildAt(0);

		public SendGiftHolder(ViewGroup parent) {
			super(R.layout.list_item_gift_send, parent);
			buttonView.setCompoundDrawablesWithIntrinsicBounds(new TintedDrawable(getDrawable(R.drawable.ic_gift_24), 0xFF5181B8), null, null, null);
		}

		@Override
		public void bind(GiftItem item) {
			// Anonymous gifts, or a sender id of zero or less, collapse the row to height 0
			// instead of removing it. This keeps the two-rows-per-gift position mapping intact.
			if (item.fromUser == null || item.fromId <= 0) {
				ViewGroup.LayoutParams params = itemView.getLayoutParams();
				// A holder with no layout params yet gets new grid params.
				if (params == null)
					params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				else
					params.height = 0;
				itemView.setLayoutParams(params);
				return;
			}

			// The height goes back to 49dp because a reused row may have been collapsed earlier.
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			if (params == null)
				params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, me.brasavel.appkit.c.ViewHelper.dp(49.0f));
			else
				params.height = me.brasavel.appkit.c.ViewHelper.dp(49.0f);
			itemView.setLayoutParams(params);

			// Fall back to the short label when the long one does not fit
			String text = getString(R.string.profile_gifts_action_long);
			// Space the long label needs: text width plus the icon, the icon padding and both side
			// paddings.
			int width = (int) (buttonView.getPaint().measureText(text) + buttonView.getCompoundDrawablePadding() + buttonView.getPaddingLeft() + buttonView.getPaddingRight() + buttonView.getCompoundDrawables()[0].getIntrinsicWidth());
			// Room is the list width minus its padding and the divider insets. For example, a 1080
			// px list with no padding and insets of 48 leaves 984 px, and a long label needing
			// more than that switches to the short one.
			int availableWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - decoration.getLeftPadding() - decoration.getRightPadding();
			buttonView.setText(width > availableWidth ? getString(R.string.profile_gifts_action) : text);
		}

		@Override
		public void onClick() {
			// Opens the catalog for the gift's sender rather than for the list's owner.
			if (getItem() != null && getItem().fromUser != null)
				openProfileGifts(getItem().fromUser);
		}
	}

	/**
	 * Fills the arguments that onCreate and onViewCreated read.
	 */
	public static final class GiftsFragmentBuilder extends NavigationBuilder {
		public GiftsFragmentBuilder() {
			super(GiftsFragment2.class);
		}

		public GiftsFragmentBuilder withUser(UserProfileGift gift) {
			// Stored under the "user" key that onCreate reads as the list's profile.
			args.putParcelable("user", gift);
			return this;
		}

		public GiftsFragmentBuilder withTitle(String title) {
			// The given name is formatted into gifts_of_placeholder before storing, so callers
			// pass only the name.
			args.putCharSequence("title", AppContextHolder.Companion.getResources().getString(R.string.gifts_of_placeholder, title));
			return this;
		}
	}
}
