/*
 * Shows a group's discussion board as a paged list of topics, and lets a group admin or a topic's
 * creator delete the topic, close or reopen it, and fix or unfix it. loadPage fetches a page by
 * offset and count with BoardGetTopics. Each response also sets whether the create menu item is
 * shown and the sort mode used later to re-place an unfixed topic. Every change to the shared
 * items list is followed by updateList, which notifies the adapter on the main thread. Creating a
 * topic goes through a title dialog and then BoardTopicFragment, and the list is reloaded on the
 * next resume. A result with request code 1 and RESULT_OK inserts a topic built from its extras.
 */
package com.renrero.next.fragments.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vk.core.util.Screen;
import com.vk.navigation.NavigationBuilder;
import com.vk.stickers.StickerStore;
import com.renrero.next.data.Analytics;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.VkAlertDialog;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.BoardTopic;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.board.BoardCloseTopic;
import com.renrero.next.api.board.BoardDeleteTopic;
import com.renrero.next.api.board.BoardFixTopic;
import com.renrero.next.api.board.BoardGetTopics;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Groups;
import com.renrero.next.fragments.PaddedListFragment;
import com.renrero.next.ui.holder.BoardTopicViewHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Acts as the BoardTopicListener for every row, so row clicks and long clicks come back here.
 */
public class TopicsFragment extends PaddedListFragment<BoardTopic> implements BoardTopicViewHolder.BoardTopicListener {

    /**
     * Set when the create dialog is confirmed and consumed by onResume, which clears it and
     * reloads the list once.
     */
    boolean refreshPending = false;
    private TopicsAdapter adapter;
    /**
     * Whether the last loaded page allowed creating topics; onCreateOptionsMenu reads it to show
     * or hide the create item.
     */
    private boolean canCreate;
    /**
     * Sort order reported by the server with each page. The unfix branch treats 1 and -1 as
     * descending and ascending by update time, and 2 and -2 as descending and ascending by
     * creation time. With any other value the topic goes to the end.
     */
    int sortMode;

    public TopicsFragment() {
        // Page size handed to the base list fragment.
        super(20);
    }

    /**
     * Reads the group id that TopicsBuilder puts in the arguments; 0 when it is absent.
     */
    final int getGroupId() {
        return getArguments().getInt("group_id", 0);
    }

    @Override
    protected final void loadPage(int offset, int count) {
        // Kept in currentRequest so onDestroy can dispose of it while it is still pending; the
        // success callback clears it.
        currentRequest = new BoardGetTopics(getGroupId(), offset, count)
                .setCallback(new ApiCallback(this) {
                    @Override
                    public final void onSuccess(Object result) {
                        BoardGetTopics.Result r = (BoardGetTopics.Result) result;
                        TopicsFragment.this.onDataLoaded(r.topics);
                        canCreate = r.canCreate;
                        // canCreate is stored before the menu is invalidated, so the rebuilt menu
                        // sees the new value.
                        TopicsFragment.this.getActivity().invalidateOptionsMenu();
                        sortMode = r.sortOrder;
                        currentRequest = null;
                    }
                })
                .exec();
    }

    @Override
    public final void onLastCommentClick(BoardTopic topic, boolean canDelete) {
        // Opens the topic screen with bit 1 of flags as the closed state, and passes the canDelete
        // argument and the comment count on to setGoToLast.
        new BoardTopicFragment.Builder(topic.id, getGroupId(), topic.title).setAdmin(Groups.isGroupAdmin(getGroupId())).setClosed((topic.flags & 1) > 0).setGoToLast(canDelete, topic.numComments).start(getActivity());
    }

    @Override
    public final boolean onTopicLongClick(final BoardTopic topic) {
        // Only group admins and the topic's creator get the menu; anyone else gets false, so the
        // long click is not consumed.
        if (Groups.isGroupAdmin(getGroupId()) || topic.createdBy == AuthManager.getCurrent().getUid()) {
            // The entries are, in order, delete, open or close depending on bit 1, and unfix or
            // fix depending on bit 2; the switch on which relies on this order.
            new VkAlertDialog.Builder(getActivity())
                    .setItems(new String[]{getResources().getString(R.string.delete), getResources().getString((topic.flags & 1) > 0 ? R.string.open_topic : R.string.close_topic), getResources().getString((topic.flags & 2) > 0 ? R.string.unfix_topic : R.string.fix_topic)}, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Deletion is confirmed first, and the topic leaves the local
                                    // list only after the server call succeeds.
                                    new VkAlertDialog.Builder(getActivity())
                                            .setTitle(R.string.delete_topic_title)
                                            .setMessage(R.string.delete_topic_confirm)
                                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    new BoardDeleteTopic(getGroupId(), topic.id)
                                                            .setCallback(new CompletionCallback(TopicsFragment.this) {
                                                                @Override
                                                                public final void onSuccess() {
                                                                    items.remove(topic);
                                                                    updateList();
                                                                }
                                                            })
                                                            .withContext(getActivity())
                                                            .exec();
                                                }
                                            })
                                            .setNegativeButton(R.string.no, null)
                                            .show();
                                    break;
                                case 1: {
                                    // openFlag is true when the topic is currently closed. The
                                    // request asks for the opposite state, and the toast and the
                                    // local flag both follow from the old value.
                                    final boolean openFlag = (topic.flags & 1) > 0;
                                    new BoardCloseTopic(getGroupId(), topic.id, !openFlag)
                                            .setCallback(new CompletionCallback(TopicsFragment.this) {
                                                @Override
                                                public final void onSuccess() {
                                                    // A duration of 0 is Toast.LENGTH_SHORT.
                                                    Toast.makeText(TopicsFragment.this.getActivity(), openFlag ? R.string.topic_opened : R.string.topic_closed, 0).show();
                                                    // Bit 1 is flipped locally only after success, so
                                                    // the row matches the server state.
                                                    if (openFlag)
                                                        topic.flags &= ~1;
                                                    else
                                                        topic.flags |= 1;
                                                    updateList();
                                                }
                                            })
                                            .withContext(getActivity())
                                            .exec();
                                    break;
                                }
                                case 2: {
                                    // fixFlag is true when the topic is currently fixed, and the
                                    // request asks for the opposite.
                                    final boolean fixFlag = (topic.flags & 2) > 0;
                                    new BoardFixTopic(getGroupId(), topic.id, !fixFlag)
                                            .setCallback(new CompletionCallback(TopicsFragment.this) {
                                                @Override
                                                public final void onSuccess() {
                                                    Toast.makeText(TopicsFragment.this.getActivity(), fixFlag ? R.string.topic_unfixed : R.string.topic_fixed, 0).show();
                                                    if (fixFlag)
                                                        topic.flags &= ~2;
                                                    else
                                                        topic.flags |= 2;
                                                    // An unfixed topic leaves the top of the list and is
                                                    // re-placed among the unfixed topics according to
                                                    // sortMode.
                                                    if (fixFlag) {
                                                        items.remove(topic);
                                                        boolean added = false;
                                                        // Scans neighbouring pairs and inserts the topic
                                                        // between topic1 and topic2 where its timestamp
                                                        // fits. Example with sortMode 1, update times [fixed
                                                        // 500, 300, 200, 100] and updated 250: i=0 is
                                                        // skipped as fixed. At i=1, 250 < 300 and 250 >=
                                                        // 200, so the topic lands at index 2, giving [500,
                                                        // 300, 250, 200, 100].
                                                        for (int i = 0; i < items.size() - 1; i++) {
                                                            BoardTopic topic1 = items.get(i), topic2 = items.get(i + 1);
                                                            if ((topic1.flags & 2) > 0)
                                                                continue;
                                                            if (sortMode == 1 && topic.updated < topic1.updated && topic.updated >= topic2.updated ||
                                                                    sortMode == -1 && topic.updated < topic2.updated && topic.updated >= topic1.updated ||
                                                                    sortMode == 2 && topic.created < topic1.created && topic.created >= topic2.created ||
                                                                    sortMode == -2 && topic.created < topic2.created && topic.created >= topic1.created) {
                                                                items.add(i + 1, topic);
                                                                added = true;
                                                                break;
                                                            }
                                                        }
                                                        // When no pair matched, the topic is appended to the
                                                        // end.
                                                        if (!added)
                                                            items.add(topic);
                                                    } else {
                                                        // A newly fixed topic moves to the top of the list.
                                                        items.remove(topic);
                                                        items.add(0, topic);
                                                    }
                                                    updateList();
                                                }
                                            })
                                            .withContext(getActivity())
                                            .exec();
                                    break;
                                }
                            }
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    @Override
    protected final RecyclerView.Adapter getRecyclerAdapter() {
        // Created on first use, so later calls return the same adapter that updateList notifies.
        if (adapter == null)
            adapter = new TopicsAdapter();
        return adapter;
    }

    @Override
    public final void updateList() {
        // Goes through ViewUtils.runOnMainThread because adapter notifications belong on the UI
        // thread, and this method is also called from the request callbacks above.
        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Builds the new topic locally instead of reloading. Both timestamps are the
                // current server time, the current user is both author and last updater, and it
                // starts with one comment.
                BoardTopic topic = new BoardTopic();
                topic.id = data.getIntExtra("id", 0);
                topic.updated = topic.created = TimeUtils.getServerTimeSeconds();
                topic.title = data.getStringExtra("title");
                topic.updatedBy = AuthManager.getCurrent().getUid();
                topic.numComments = 1;
                topic.createdBy = AuthManager.getCurrent().getUid();
                // Inserts it before the first unfixed topic, so it sits right after the fixed
                // block.
                for (int i = 0; i < this.items.size(); i++) {
                    if ((this.items.get(i).flags & 2) == 0) {
                        this.items.add(i, topic);
                        break;
                    }
                }
                updateList();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The screen name includes the group id, so each board is tracked under its own name.
        Analytics.trackScreen(activity, "board" + getGroupId());
        loadData();
        setTitle(R.string.topics);
        setHasOptionsMenu(true);
        StickerStore.getInstance().refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.topics_list, menu);
        // The create item stays hidden until a loaded page reports that topics may be created.
        menu.findItem(R.id.create).setVisible(canCreate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still pending at destruction is disposed of; after a successful load
        // currentRequest is already null.
        if (currentRequest != null)
            currentRequest.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.create) {
            final EditText text = new EditText(getActivity());
            text.setHint(R.string.enter_topic_title);
            FrameLayout layout = new FrameLayout(getActivity());
            // 10 dp of padding around the title field inside the dialog.
            int padding = Screen.dp(10.0F);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(text);
            final AlertDialog dlg = new VkAlertDialog.Builder(getActivity())
                    .setTitle(R.string.create_topic)
                    .setView(layout)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Marks the list for a reload the next time the fragment resumes.
                            refreshPending = true;
                            String title = text.getText().toString();
                            // An empty title closes the dialog without opening the topic screen.
                            if (title.length() == 0)
                                return;
                            new BoardTopicFragment.Builder(-1, getGroupId(), title).start(getActivity());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            // Asks the input method to show the keyboard once the dialog is on screen, so the
            // title can be typed right away.
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dialog) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            dlg.show();
        }
        // Returns true for every menu item, not only create.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on each resume. If a topic creation was started from the create dialog,
        // it then clears the flag and reloads the list once.
        updateList();
        if (refreshPending) {
            refreshPending = false;
            refresh();
        }
    }

    protected final class TopicsAdapter extends UsableRecyclerView.a_2 implements SpanSizeLookup {
        @Override
        public final int getSpanSize(int position) {
            // Every row reports the same span size of 6 to the SpanSizeLookup.
            return 6;
        }

        @Override
        public final int getItemCount() {
            // Reads the fragment's shared items list directly, so every change to items must be
            // followed by updateList.
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BoardTopicViewHolder) holder).bindItem(items.get(position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is a BoardTopicViewHolder that reports clicks back to this fragment.
            return new BoardTopicViewHolder(parent.getContext(), TopicsFragment.this);
        }
    }

    public static final class TopicsBuilder extends NavigationBuilder {
        public TopicsBuilder(int gid) {
            super(TopicsFragment.class);
            // Stored under the key that getGroupId reads.
            args.putInt("group_id", gid);
        }
    }
}
