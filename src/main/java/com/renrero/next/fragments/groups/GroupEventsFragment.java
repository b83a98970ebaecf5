/*
 * Shows a list of events as an upcoming section and a past section, each with its own header. The
 * data comes from outside through onGroupsLoaded, not through loadPage, which does nothing.
 * onGroupsLoaded fills the shared items list, rebuilds eventsSegmenter and hands it to the
 * adapter. Data can arrive before or after the view exists, so both onGroupsLoaded and
 * onViewCreated call applySegmenter, and content shows only once loaded is true and the view is
 * up. Taps go to the listener set with setOnGroupClickListener, or otherwise open the group's
 * profile.
 */
package com.renrero.next.fragments.groups;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.AppContextHolder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.functions.Consumer;
import com.renrero.next.data.Groups;
import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.ui.holder.GroupViewHolder;
import com.renrero.next.ui.util.Segmenter;
import com.renrero.next.ui.util.SectionedSegmenter;

import java.util.ArrayList;

public final class GroupEventsFragment extends SegmentedFragment<Group> {
    /**
     * Optional; when it is null, the adapter opens the tapped group's profile instead.
     */
    private Consumer<Group> clickListener;
    private int userId;

    /**
     * Reused across loads; onGroupsLoaded clears it before adding new sections.
     */
    private SectionedSegmenter eventsSegmenter = new SectionedSegmenter();

    public GroupEventsFragment setOnGroupClickListener(@Nullable Consumer<Group> listener) {
        clickListener = listener;
        return this;
    }

    @Override
    protected void loadPage(int offset, int count) {
    }

    /**
     * Can be called before the view exists: it then only stores items and the segmenter and
     * returns before touching the list.
     */
    public void onGroupsLoaded(ArrayList<Group> list) {
        items.clear();
        items.addAll(list);

        ArrayList<Group> upcoming = new ArrayList<>();
        ArrayList<Group> past = new ArrayList<>();
        // The split is strict: with ts 1000, a group starting at 1001 is upcoming and one starting
        // at 1000 goes to past.
        int ts = TimeUtils.getServerTimeSeconds();
        for(int i=0;i<list.size();i++) {
            Group g = list.get(i);
            // events starting after the current server time are upcoming
            if(g.startTime > ts)
                upcoming.add(g);
            else
                past.add(g);
        }

        eventsSegmenter.clear();
        // An empty group gets no section, so no header shows without rows under it.
        if(!upcoming.isEmpty())
            eventsSegmenter.addSection(upcoming, AppContextHolder.context.getString(R.string.groups_upcoming_events));
        if(!past.isEmpty()) {
            // past events are listed in reverse order
            ArrayList<Group> revPast = new ArrayList<>(past.size());
            // Copies from the end, so past [a, b, c] becomes [c, b, a].
            for(int i=past.size()-1;i>=0;i--)
                revPast.add(past.get(i));
            eventsSegmenter.addSection(revPast, AppContextHolder.context.getString(R.string.groups_past_events));
        }
        // The adapter gets the new segmenter even when no view exists yet.
        getAdapter().setSegmenter(eventsSegmenter);

        // Set before the view check so that onViewCreated can show the content later.
        loaded = true;
        if(recyclerView == null)
            return;

        applySegmenter();
        showContent();
        updateList();
    }

    @Override
    protected Segmenter getSegmenter() {
        return eventsSegmenter;
    }

    private final class GroupEventsAdapter extends SegmentedFragment<Group>.SegmentAdapter<Group, GroupViewHolder> {
        private Consumer<Group> clickListener = new Consumer<Group>() {
            @Override
            public void accept(Group g) {
                if(GroupEventsFragment.this.clickListener != null) {
                    GroupEventsFragment.this.clickListener.accept(g);
                } else {
                    // With no outer listener, open the profile under the negated group id.
                    new ProfileActivities.ProfileBuilder(-g.id).open(getActivity());
                }
            }
        };

        @Override
        public int getHeaderType() {
            return 1;
        }

        @Override
        public GroupViewHolder createItemHolder(ViewGroup parent) {
            return new GroupViewHolder(parent).setClickListener(clickListener);
        }

        @Override
        public String getSectionTitle(int sectionIndex, int sectionCount) {
            return getItem(sectionIndex).name;
        }
    }

    @Override
    protected SegmentedFragment<Group>.SegmentAdapter<Group, ?> newAdapter() {
        return new GroupEventsAdapter();
    }

    @Override
    protected int getColumnCount() {
        // Two columns on tablets, one otherwise.
        return isTablet ? 2 : 1;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        userId = getArguments().getInt("user_id");
        // Pull-to-refresh is on only for the signed-in user's own list.
        setRefreshEnabled(AuthManager.isCurrentUser(userId));
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the shared group store with true instead of loading a page here.
        Groups.reload(true);
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        // Attaches the current segmenter to the new view; content appears now only if
        // onGroupsLoaded has already run.
        applySegmenter();
        if(loaded)
            showContent();
    }
}
