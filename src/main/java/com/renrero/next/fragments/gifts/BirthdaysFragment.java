/*
 * Shows the user's friends' birthdays in one list with up to three titled sections: today,
 * tomorrow and upcoming. loadPage reads the three lists from Cache on a background thread and adds
 * each non-empty list to the shared segmenter. The list appears only once the data is ready and
 * the fragment is started, whichever happens last. The onStart path and the posted UI runnable
 * both check and set loaded, so content is shown once. Tapping a row opens the user's profile
 * through accept, and the gift action opens the gift catalog with the "birthdays" source.
 */
package com.renrero.next.fragments.gifts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.AppContextHolder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.functions.Consumer;
import com.renrero.next.cache.Cache;
import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.UserHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.util.SectionedSegmenter;
import com.renrero.next.ui.util.Segmenter;

import java.util.List;

public class BirthdaysFragment extends SegmentedFragment<Cache.BirthdayEntry> implements Consumer<UserProfile> {

    /**
     * Filled by the background load and kept only as the last results read; the list itself is
     * drawn from the segmenter.
     */
    List<Cache.BirthdayEntry> todayEntries, tomorrowEntries, upcomingEntries;
    /**
     * Built with getAdapter() at field initialisation; the second argument is clamped so it is
     * never below 1. createItemDecoration attaches it with the horizontal padding as insets.
     */
    final DividerItemDecoration dividerDecoration = new DividerItemDecoration(getAdapter(), Math.max(1, me.brasavel.appkit.c.ViewHelper.dp(0.5f)), 0x0f000000, me.brasavel.appkit.c.ViewHelper.dp(8f));
    /**
     * Both flags are volatile because the background load writes dataReady and reads started,
     * while the main thread does the reverse in onStart and onStop.
     */
    volatile boolean started;
    volatile boolean dataReady;
    /**
     * Action-button handler for each row; it opens the gift catalog for that user and tags it with
     * "birthdays".
     */
    final Consumer<UserProfile> profileClickListener = item -> GiftsCatalogFragment.show(getActivity(), item, "birthdays");
    final SectionedSegmenter segmenter = new SectionedSegmenter();

    @Override
    protected void loadPage(int offset, int count) {
        // Cache reads run off the main thread; the segmenter is filled here before the UI is told
        // to redraw.
        ExecutorHolder.BackgroundExecutor.execute(() -> {
            todayEntries = Cache.getTodayBirthdays();
            tomorrowEntries = Cache.getTomorrowBirthdays();
            upcomingEntries = Cache.getUpcomingBirthdays();
            // Null or empty lists add no section, so no header is shown with nothing under it.
            if (todayEntries != null && !todayEntries.isEmpty()) {
                segmenter.addSection(todayEntries, AppContextHolder.context.getString(R.string.today_cap));
            }
            if (tomorrowEntries != null && !tomorrowEntries.isEmpty()) {
                segmenter.addSection(tomorrowEntries, AppContextHolder.context.getString(R.string.tomorrow_cap));
            }
            if (upcomingEntries != null && !upcomingEntries.isEmpty()) {
                segmenter.addSection(upcomingEntries, AppContextHolder.context.getString(R.string.upcoming_birthdays));
            }
            // The update is posted only while the fragment is started. When not started, the
            // sections are still filled and onStart shows them.
            dataReady = true;
            if (started) {
                // Runs only while the fragment is started. The loaded check stops a second
                // showContent and updateList if onStart already showed the data.
                getActivity().runOnUiThread(() -> {
                    if (loaded)
                        return;
                    loaded = true;
                    showContent();
                    updateList();
                });
            }
        });
    }

    @Override
    public void accept(UserProfile entry) {
        UserProfile user = entry;
        if (user != null) {
            new ProfileActivities.ProfileBuilder(user.uid).start(getActivity());
        }
    }

    @Override
    protected Segmenter getSegmenter() {
        return segmenter;
    }

    @Override
    protected SegmentedFragment<Cache.BirthdayEntry>.SegmentAdapter<Cache.BirthdayEntry, ?> newAdapter() {
        return new SegmentAdapter<Cache.BirthdayEntry, BaseViewHolder<Cache.BirthdayEntry>>() {
            @Override
            public int getHeaderType() {
                // Header rows use view type 1 within this adapter.
                return 1;
            }

            @Override
            public BaseViewHolder<Cache.BirthdayEntry> createItemHolder(ViewGroup parent) {
                // Row taps go to this fragment's accept (open profile), and the action view goes
                // to profileClickListener (gift catalog).
                return new BirthdayHolder(parent)
                        .setItemClickListener(BirthdaysFragment.this)
                        .setActionListener(profileClickListener);
            }

            @Override
            public String getSectionTitle(int index, int viewType) {
                return ((UserProfile) getSegmenter().getItem(index)).photo;
            }
        };
    }

    @Override
    protected int getColumnCount() {
        // Tablets lay the rows out in two columns, other devices in one.
        if (isTablet)
            return 2;
        else
            return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the load only when no content has been shown yet.
        if (!loaded)
            loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the check so a background load that finishes afterwards can post the update
        // itself.
        started = true;
        // Covers a load that finished while the fragment was stopped; its runnable was never
        // posted.
        if (dataReady && !loaded) {
            loaded = true;
            showContent();
            updateList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.birthdays_title);
    }

    @Override
    protected GridLayoutBuilder createItemDecoration() {
        final GridLayoutBuilder gridLayoutBuilder = super.createItemDecoration();
        // The divider is added on top of whatever decoration the base class builds, and the base
        // result is returned unchanged.
        recyclerView.addItemDecoration(dividerDecoration.withInsets(horizontalPadding, horizontalPadding));
        return gridLayoutBuilder;
    }

    final class BirthdayHolder extends UserHolder {
        private final TextView subtitleView;

        protected BirthdayHolder(ViewGroup parent) {
            super(parent, R.layout.user_item_birthday, true, false, true);
            subtitleView = (TextView) findView(R.id.info);

            // The gift icon is applied either as a leading compound drawable or as the image,
            // depending on which view type the layout supplies.
            if (actionView instanceof TextView)
                ((TextView) actionView).setCompoundDrawablesWithIntrinsicBounds(new TintedDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_gift_24), 0xFF5181B8), null, null, null);
            else if (actionView instanceof ImageView) {
                ((ImageView) actionView).setImageDrawable(new TintedDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_gift_24), 0xFF5181B8));
            }
        }

        private void bindEntry(Cache.BirthdayEntry entry) {
            super.bind(entry);
            // When the layout has an info view, the subtitle gets the short description and the
            // info line is hidden if it is empty. Otherwise the full description goes into the
            // subtitle.
            if (subtitleView != null) {
                subtitle.setText(entry.shortDescription);
                subtitleView.setText(entry.info);
                subtitleView.setVisibility(TextUtils.isEmpty(entry.info) ? View.GONE : View.VISIBLE);
            } else {
                subtitle.setText(entry.description);
            }
            // Users who cannot receive a gift get no action button.
            actionView.setVisibility(entry.canSendGift ? View.VISIBLE : View.GONE);
        }

        @Override
        public void bind(UserProfile item) {
            // Both bind entry points cast to BirthdayEntry, so the adapter must only pass birthday
            // entries here.
            bindEntry((Cache.BirthdayEntry) item);
        }

        public void onBind(Object item) {
            bindEntry((Cache.BirthdayEntry) item);
        }
    }
}
