/*
 * Inflates one layout, keeps its subviews in final fields and rebuilds the answer rows on each
 * showPoll. bind is the plain entry point, while showPoll with updated true also tells the host's
 * update listener. Subclasses implement vote. The progress methods toggle the rows' enabled state.
 * The bus subscription lives from attach to detach or recycle, and each click handler checks for a
 * missing poll or host callback first.
 */
package com.vk.polls.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.vk.dto.polls.Poll;
import com.vk.dto.polls.PollOption;
import com.vk.polls.entities.poll.PollEntity;
import com.vk.polls.updates.PollUpdateObserver;
import com.vk.reactive.EventBus;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A poll: its question, one row per answer and the vote count. Until the user has voted (and
 * while the poll is open) a tap on an answer votes for it; after that each row shows its share.
 * While on screen it follows the updates of the same poll posted on the app's bus.
 */
public abstract class PollView extends LinearLayout {

    /**
     * What the host does with the poll.
     */
    public interface Callback {
        void openPollFragment(Poll poll, String ref);

        boolean isLoggedIn();

        void openPollWebApp(Poll poll);

        PollUpdateObserver createUpdateListener();

        void sharePoll(Poll poll);

        void openPollInfo(Poll poll);

        void openProfile(int profileId);
    }

    private final TextView questionView;
    private final LinearLayout optionsView;
    private final TextView votesView;
    private final View progressView;
    private final View actionsView;
    /**
     * Null until bind or showPoll runs. The click handlers and the bus filter check for null
     * before using it.
     */
    private Poll poll;
    private String ref;
    private Callback pollViewCallback;
    /**
     * When set, it replaces the built-in actions menu.
     */
    private View.OnClickListener actionsClickListener;
    /**
     * The bus subscription made in onAttachedToWindow. It is null before attach and after recycle.
     */
    private Disposable updates;

    public PollView(Context context) {
        this(context, null);
    }

    public PollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.poll_view, this);
        questionView = findViewById(R.id.poll_question);
        optionsView = findViewById(R.id.poll_options);
        votesView = findViewById(R.id.poll_votes);
        progressView = findViewById(R.id.poll_progress);
        actionsView = findViewById(R.id.poll_actions);
        // A listener set through setActionsClickListener takes precedence; without one, the popup
        // menu from showActions opens.
        actionsView.setOnClickListener(v -> {
            if (actionsClickListener != null) {
                actionsClickListener.onClick(v);
            } else {
                showActions(v);
            }
        });
        votesView.setOnClickListener(v -> {
            // Results open only for polls that are not anonymous and have at least one vote, the
            // same rule as the results item in showActions.
            if (poll != null && pollViewCallback != null && !poll.isAnonymous() && poll.getVotes() > 0) {
                pollViewCallback.openPollInfo(poll);
            }
        });
        questionView.setOnClickListener(v -> {
            // An author id of 0 means no author, so tapping the question then does nothing.
            if (poll != null && pollViewCallback != null && poll.getAuthorId() != 0) {
                pollViewCallback.openProfile(poll.getAuthorId());
            }
        });
    }

    public void bind(Poll poll) {
        showPoll(poll, false);
    }

    public Poll getPoll() {
        return poll;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }

    public void setPollViewCallback(Callback callback) {
        this.pollViewCallback = callback;
    }

    public void setActionsClickListener(View.OnClickListener listener) {
        this.actionsClickListener = listener;
    }

    /**
     * @param updated the poll came back from this view's vote: the host's update listener hears
     *                of it (and passes it on to the rest of the app)
     */
    public void showPoll(Poll poll, boolean updated) {
        this.poll = poll;
        questionView.setText(poll.getQuestion());
        // The vote count both picks the plural form and fills in the number.
        votesView.setText(getResources().getQuantityString(R.plurals.poll_votes, poll.getVotes(), poll.getVotes()));
        // Voting is offered only if the server allows it, the poll is open and the user has not
        // voted yet. So a closed poll shows results even to someone who never voted.
        boolean canVote = poll.getCanVote() && !poll.isClosed() && !poll.getHasVoted();
        // Rows are rebuilt from scratch on each call, so old listeners and selection states don't
        // carry over.
        optionsView.removeAllViews();
        for (PollOption option : poll.getOptions()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.poll_option_view, optionsView, false);
            if (canVote) {
                row.setText(option.getText());
                row.setOnClickListener(v -> onOptionClick(option));
            } else {
                // The rate is rounded to a whole number for the result string, so 33.4 shows as
                // 33.
                row.setText(getResources().getString(R.string.poll_option_result, option.getText(), Math.round(option.getRate())));
                // A row is selected, and drawn bold, when its id is among the user's answer ids.
                row.setSelected(poll.getAnswerIds().contains(option.getId()));
                row.setTypeface(null, row.isSelected() ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            }
            optionsView.addView(row);
        }
        // Only with updated true is the host told, and a new update listener is created for each
        // such call.
        if (updated && pollViewCallback != null) {
            pollViewCallback.createUpdateListener().onPollUpdated(poll);
        }
    }

    private void onOptionClick(PollOption option) {
        // With no host callback the vote still goes through; only a host reporting that the user
        // is not logged in blocks it.
        if (pollViewCallback != null && !pollViewCallback.isLoggedIn()) {
            return;
        }
        // A tap votes for exactly one answer.
        vote(Collections.singletonList(option.getId()));
    }

    protected abstract void vote(java.util.List<Integer> answerIds);

    public void showVoteProgress() {
        progressView.setVisibility(VISIBLE);
        // Rows are disabled while a vote runs, so further taps don't start another vote.
        setOptionsEnabled(false);
    }

    public void hideVoteProgress() {
        progressView.setVisibility(GONE);
        // Enables every current row again. Rows that show results have no click listener, so
        // enabling them adds no action.
        setOptionsEnabled(true);
    }

    private void setOptionsEnabled(boolean enabled) {
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            optionsView.getChildAt(i).setEnabled(enabled);
        }
    }

    private void showActions(View anchor) {
        // Without a poll or a host callback, no menu opens.
        if (poll == null || pollViewCallback == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        Menu items = menu.getMenu();
        // Item ids 0 to 3 are the cases of the click switch below, and the order argument keeps
        // the items in that sequence.
        items.add(0, 0, 0, R.string.poll_share);
        if (!poll.isAnonymous() && poll.getVotes() > 0) {
            items.add(0, 1, 1, R.string.poll_results);
        }
        // The author of a poll that is still open gets edit. Everyone else, including the author
        // of a closed poll, gets report.
        if (poll.getAuthorId() == AuthManager.getCurrent().getUid() && !poll.isClosed()) {
            items.add(0, 2, 2, R.string.poll_edit);
        } else {
            items.add(0, 3, 3, R.string.poll_report);
        }
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    pollViewCallback.sharePoll(poll);
                    break;
                case 1:
                    pollViewCallback.openPollInfo(poll);
                    break;
                case 2:
                    pollViewCallback.openPollFragment(poll, ref);
                    break;
                // The report item, id 3, is the only other item, and it opens the poll's web app.
                default:
                    pollViewCallback.openPollWebApp(poll);
            }
            return true;
        });
        menu.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hears every PollEntity posted on the bus and handles it on the main thread, since
        // showPoll changes views.
        updates = EventBus.getBus().toObservable()
                .ofType(PollEntity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    Poll p = e.getPoll();
                    // The same id and owner id mean the same poll, but the view's own poll object
                    // is skipped. Updates are shown with updated false, so they are not passed
                    // back to the update listener.
                    if (poll != null && p != poll && p.getId() == poll.getId() && p.getOwnerId() == poll.getOwnerId()) {
                        showPoll(p, false);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the subscription on detach stops bus events from redrawing a view that is off
        // screen.
        recycle();
    }

    /**
     * Public, so a host can stop updates early. A second call does nothing, because the field has
     * been set to null.
     */
    public void recycle() {
        if (updates != null) {
            updates.dispose();
            updates = null;
        }
    }
}
