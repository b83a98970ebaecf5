/*
 * Spinner adapter listing newsfeeds: the collapsed view is the stock spinner text, and each
 * dropdown row shows a tinted icon and title, plus a switch for items added as checkable.
 * selectedPosition marks the checked row and picks the newsfeed getSelectedNewsfeed returns.
 * Dropdown rows forward taps on the title and switch toggles to the list's item-click listener,
 * and row padding depends on whether neighbouring items are checkable.
 */
package com.renrero.next.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.ui.Font;
import com.renrero.next.NewsfeedList;
import com.renrero.next.R;
import com.renrero.next.mods.DarkMod;

public final class NewsfeedSpinnerAdapter extends ArrayAdapter<NewsfeedSpinnerAdapter.DropDownItem> {

	public static final class DropDownItem {
		public final NewsfeedList newsfeed;

		@DrawableRes
		final int iconRes;

		final String label;
		/**
		 * 0 marks a plain item with the switch hidden; 1 and -1 are checkable items that start
		 * checked or unchecked.
		 */
		final int checkState;

		@Nullable
		CompoundButton.OnCheckedChangeListener listener;

		public DropDownItem(NewsfeedList newsfeed, @DrawableRes int iconRes) {
			super();
			this.newsfeed = newsfeed;
			this.iconRes = iconRes;
			this.label = null;
			this.checkState = 0;
			this.listener = null;
		}

		public DropDownItem(NewsfeedList newsfeed, @DrawableRes int iconRes, String label, boolean checked,
		                    @Nullable CompoundButton.OnCheckedChangeListener listener) {
			super();
			this.newsfeed = newsfeed;
			this.iconRes = iconRes;
			this.label = label;
			this.checkState = checked ? 1 : -1;
			this.listener = listener;
		}

		@Override
		public final String toString() {
			return newsfeed.getTitle();
		}
	}


	private int selectedPosition = 0;

	public NewsfeedSpinnerAdapter(Context context) {
		super(context, R.layout.appkit_spinner_view, android.R.id.text1);
		setDropDownViewResource(R.layout.news_dropdown_view);
	}

	@Nullable
	public final NewsfeedList getSelectedNewsfeed() {
		// Out-of-range positions, such as after the items are cleared, yield null instead of an
		// exception.
		if(selectedPosition >= 0 && selectedPosition < getCount()) {
			final DropDownItem item = getItem(selectedPosition);
			if(item != null)
				return item.newsfeed;
		}
		return null;
	}

	public final void setSelectedPosition(int position) {
		// Redraws so the checked mark in the dropdown moves to the new row.
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public final void addItem(NewsfeedList newsfeed, @DrawableRes int iconRes) {
		super.add(new DropDownItem(newsfeed, iconRes));
	}

	public final void addCheckableItem(NewsfeedList newsfeed, @DrawableRes int iconRes, String label,
	                                   boolean checked, @Nullable CompoundButton.OnCheckedChangeListener listener) {
		// checkable items always use the newsfeed icon
		super.add(new DropDownItem(newsfeed, R.drawable.ic_newsfeed_24, label, checked, listener));
	}

	public final String getNameById(int id) {
		// Only ids of -10 or below are looked up; any other id, or no match, returns null.
		if (id <= -10) {
			for (int od = 0; od < getCount(); od++) {
				final DropDownItem item = getItem(od);
				if (item != null && item.newsfeed.getId() == id) {
					return item.newsfeed.getName();
				}
			}
		}
		return null;
	}

	@Override
	public final View getDropDownView(final int position, View convertView, @NonNull final ViewGroup parent) {
		// Reused rows carry their holder as the view tag, set in DropDownHolder.
		final DropDownHolder holder = (convertView == null) ? new DropDownHolder(parent)
				: (DropDownHolder) convertView.getTag();
		final DropDownItem item = getItem(position);

		holder.text.setText(item.toString());

		// set icon
		ColorStateList colorStateList = parent.getContext().getResources().getColorStateList(R.color.news_spinner_icon);
		// Each bind builds a new tinted drawable from the item's icon using the news_spinner_icon
		// color states, so the icon color follows the row's state.
		TintedDrawable tintedDrawable = new TintedDrawable(ContextCompat.getDrawable(parent.getContext(), item.iconRes), colorStateList);
		holder.text.setCompoundDrawablesWithIntrinsicBounds(tintedDrawable, null, null, null);

		holder.checkbox.setText(item.label);
		holder.checkbox.setVisibility(item.checkState == 0 ? View.GONE : View.VISIBLE);

		final AdapterView.OnItemClickListener listener =
				(parent instanceof AbsListView)
						? ((AbsListView) parent).getOnItemClickListener()
						: null;
		// Giving the title its own click listener makes it take the tap, so the tap is passed on
		// to the list's item-click listener with id 0.
		if (listener != null) {
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					listener.onItemClick((AbsListView) parent, holder.root, position, 0);
				}
			});
		}

		// Clearing the listener first stops setChecked from firing the previous row's listener on
		// a recycled view.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(item.checkState > 0);
		// With both listeners, a toggle runs the item's listener and then reports an item click
		// for this position.
		if (listener != null && item.listener != null) {
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton button, boolean checked) {
					item.listener.onCheckedChanged(button, checked);
					listener.onItemClick((AbsListView) parent,
							holder.root, position, 0);
				}
			});
		} else {
			holder.checkbox.setOnCheckedChangeListener(item.listener);
		}
		holder.text.setChecked(selectedPosition == position);

		if (item.checkState == 0 /* checkbox is gone */) {
			holder.root.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.root.setBackgroundResource(R.drawable.bottom_divider_bg);
		}
		DarkMod.setDarkBg(holder.root);

		final int padding = me.brasavel.appkit.c.ViewHelper.dp(8.0F);
		// Checkable rows get 8dp top and bottom; a plain row after a plain row gets no top padding
		// and 8dp bottom only if last; otherwise a plain row gets 8dp top only. For [plain, plain,
		// checkable], rows get 8/0, 0/0 and 8/8.
		if (item.checkState != 0 /* checkbox is visible */) {
			holder.root.setPadding(holder.root.getPaddingLeft(), padding,
					holder.root.getPaddingRight(), padding);
		} else if (position != 0 && getItem(position - 1).checkState == 0) {
			if (position == getCount() - 1) {
				holder.root.setPadding(holder.root.getPaddingLeft(), 0,
						holder.root.getPaddingRight(), padding);
			} else {
				holder.root.setPadding(holder.root.getPaddingLeft(), 0,
						holder.root.getPaddingRight(), 0);
			}
		} else {
			holder.root.setPadding(holder.root.getPaddingLeft(), padding,
					holder.root.getPaddingRight(), 0);
		}

		return holder.root;
	}

	@Override
	@NonNull
	public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		// Before Lollipop the collapsed text is set to the medium font explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			final TextView tv = ((TextView) view.findViewById(android.R.id.text1));
			tv.setTypeface(Font.Medium.getTypeface());
		}
		return view;
	}

	/**
	 * Holds the inflated dropdown row with its title and switch views so reused rows skip the
	 * lookups.
	 */
	static final class DropDownHolder {
		final View root;
		final CheckedTextView text;
		final SwitchCompat checkbox;

		public DropDownHolder(ViewGroup parent) {
			super();
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_dropdown_view, parent, false);
			root.setTag(this);
			text = (CheckedTextView) root.findViewById(android.R.id.text1);
			checkbox = (SwitchCompat) root.findViewById(android.R.id.checkbox);
		}
	}
}
