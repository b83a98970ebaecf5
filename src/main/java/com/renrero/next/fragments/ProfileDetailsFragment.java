/*
 * Shows a fixed list of profile detail entries handed in through the fragment arguments, together
 * with a screen title. Loading happens at attach time: loadPage reads the parceled list, turns
 * each non-empty subtitle into a formatted, emoji-processed label, and passes the whole list at
 * once. The adapter picks one of two holders by the clickable flag, reports each entry's type as
 * its flags, and tells a thin divider decoration which rows get a line. Detail rows open the
 * entry's intent when tapped, falling back to a second intent and then to a toast.
 */
package com.renrero.next.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.emoji.EmojiManager;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.vk.profile.data.DetailsItem;
import com.renrero.next.R;
import com.renrero.next.TextFormatter;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.ItemFlagsProvider;

import java.util.ArrayList;

import me.brasavel.appkit.c.ViewHelper;
import me.brasavel.appkit.views.ListDividerDecoration;
import me.brasavel.appkit.views.UsableRecyclerView;

public class ProfileDetailsFragment extends PaddedListFragment<DetailsItem> {

    private DetailsAdapter adapter;

    public ProfileDetailsFragment() {
        super(1);
    }

    @Override
    protected final void loadPage(int offset, int count) {
        // The offset and count are ignored: every entry in the arguments is delivered in one call,
        // and the entries are edited in place before that.
        ArrayList<DetailsItem> items = getArguments().getParcelableArrayList("items");
        for (DetailsItem entry : items) {
            if (!TextUtils.isEmpty(entry.subtitle))
                entry.label = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(entry.subtitle));
        }
        onItemsLoaded(items);
    }

    @Override
    protected final RecyclerView.Adapter getRecyclerAdapter() {
        if (adapter == null) adapter = new DetailsAdapter();
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pull-to-refresh is turned off, as the items come only from the arguments and a reload
        // would give the same list.
        setRefreshEnabled(false);
        setTitle(getArguments().getString("title"));
        // Loading runs here, before the view exists, which works because loadPage needs nothing
        // but the arguments.
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A 0.5 dp line in black at alpha 0x26 (about 15% opacity), drawn only for rows the
        // adapter's shouldDecorate accepts.
        ListDividerDecoration divider = new ListDividerDecoration(new ColorDrawable(0x26000000), ViewHelper.dp(0.5f));
        divider.setFilter(adapter);
        recyclerView.addItemDecoration(divider);
    }

    private final class DetailsAdapter extends UsableRecyclerView.a_2 implements ItemFlagsProvider, ListDividerDecoration.ItemFilter {

        @Override
        public final int getItemFlags(final int position) {
            // The item type serves as a bit mask, and shouldDecorate() tests bit 4 of it.
            return items.get(position).type;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final int getItemViewType(final int position) {
            // Clickable entries get type 1 and are built as SectionHeaderHolder; all others get
            // type 0 and a DetailsItemHolder.
            if (items.get(position).clickable)
                return 1;
            return 0;
        }

        @Override
        public final boolean shouldDecorate(int position) {
            // Example: a non-clickable entry of type 1 gets a divider, while one of type 5 (bit 4
            // set) or any clickable entry does not.
            return (items.get(position).type & 4) == 0 && !items.get(position).clickable;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((BaseViewHolder)holder).bindItem(items.get(position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
            if (type == 1)
                return new SectionHeaderHolder();
            return new DetailsItemHolder();
        }

    }

    private final class DetailsItemHolder extends BaseViewHolder implements UsableRecyclerView.DisableableClickable {

        private TextView titleView = (TextView) itemView.findViewById(R.id.title);
        private TextView subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        private TextView contentView = (TextView) itemView.findViewById(R.id.content);
        private TextView contactView = (TextView) itemView.findViewById(R.id.contact);
        private VKImageView photoView = (VKImageView) itemView.findViewById(R.id.photo);

        public DetailsItemHolder() {
            super(R.layout.profile_details_item, getActivity());
        }

        @Override
        public final void bind(final Object entry) {
            DetailsItem item = (DetailsItem) entry;
            // Each optional field hides its view when empty, so a recycled holder never keeps text
            // or an image from an earlier entry.
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.subtitle)) {
                // The content view shows the processed label built in loadPage, not the raw
                // subtitle.
                contentView.setText(item.label);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            // The value field goes into the view with id subtitle.
            if (!TextUtils.isEmpty(item.value)) {
                subtitleView.setText(item.value);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.url)) {
                photoView.setVisibility(View.VISIBLE);
                photoView.load(item.url);
            } else {
                photoView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.tag)) {
                contactView.setVisibility(View.GONE);
            } else {
                contactView.setVisibility(View.VISIBLE);
                contactView.setText(item.tag);
            }
        }

        @Override
        public final boolean isEnabled() {
            // Tapping is enabled only when the entry carries a primary intent.
            return ((DetailsItem) item).intent != null;
        }

        @Override
        public final void onClick() {
            try {
                // If no activity handles the primary intent, the secondary intent is tried, and a
                // long toast is shown when that is missing or also has no handler.
                startActivity(((DetailsItem) item).intent);
            } catch (ActivityNotFoundException e) {
                if (((DetailsItem) item).secondaryIntent != null) {
                    try {
                        startActivity(((DetailsItem) item).secondaryIntent);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getActivity(), R.string.no_app_for_intent, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_app_for_intent, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    private final class SectionHeaderHolder extends BaseViewHolder {

        public SectionHeaderHolder() {
            super(getActivity(), R.layout.profile_section_header, recyclerView);
        }

        @Override
        public final void bind(final Object o) {
            // The header's item view is itself the TextView, so only the title is shown.
            DetailsItem item = (DetailsItem) o;
            ((TextView)itemView).setText(item.title);
        }

    }

    public static final class ProfileDetailsBuilder extends NavigationBuilder {

        /**
         * The keys "items" and "title" must match the ones read in loadPage and onAttach.
         */
        public ProfileDetailsBuilder(ArrayList<? extends Parcelable> items, String title) {
            super(ProfileDetailsFragment.class);
            args.putParcelableArrayList("items", items);
            args.putString("title", title);
        }
    }

}
