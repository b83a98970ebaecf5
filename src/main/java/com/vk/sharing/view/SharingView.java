/*
 * Builds the whole sheet in code and exposes show and hide calls that the presenters use to switch
 * screens. Every tap, scroll and search edit goes to one listener, and each call checks it for
 * null first, so events with no listener set are dropped. The content area stacks a grid, a
 * progress bar, an error block and an empty text, and after showContent, showProgress or showError
 * exactly one of them is visible. The bottom holds the actions panel or the send panel. The view
 * starts invisible with the send panel gone, so a presenter must call show() to reveal it.
 */
package com.vk.sharing.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.sharing.action.ActionsInfo;
import com.vk.sharing.target.Target;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The sharing sheet: a card at the bottom of the screen with a header (back, title and subtitle, search field),
 * the targets in a grid (or progress, an error with retry, an empty text), and below either the actions panel or
 * the send panel (a comment and the send button with the number of targets). A tap above the card asks to close.
 * It only shows; what a tap means is its listener's (the sheet's current presenter).
 */
public final class SharingView extends FrameLayout {
    private final LinearLayout sheet;
    private final TextView backButton;
    private final LinearLayout titles;
    private final TextView title;
    private final TextView subtitle;
    private final EditText searchField;
    private final TextView clearButton;
    private final TextView searchButton;
    private final RecyclerView list;
    private final ProgressBar progress;
    private final LinearLayout error;
    private final TextView errorMessage;
    private final TextView emptyText;
    private final FrameLayout content;
    private final SharingActionsView actionsPanel;
    private final LinearLayout sendPanel;
    private final EditText comment;
    private final Button sendButton;
    private final TargetsAdapter adapter = new TargetsAdapter();
    @Nullable
    private SharingViewListener listener;
    /**
     * True only while setSearchQuery writes the field, so a text set by code is not reported back
     * to the listener as if the user had typed it.
     */
    private boolean settingQuery;

    public SharingView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        // This outer layer fills the screen, and a tap on any part of it outside the card asks the
        // listener to close the sheet.
        setOnClickListener(v -> {
            if (listener != null) listener.onCloseRequested();
        });
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on blank parts of the card are consumed here and never fall through
        // to the outer layer's close listener.
        sheet.setClickable(true);
        // BOTTOM gravity with a wrapped height pins the card to the bottom edge, and its rows set
        // how tall it is.
        addView(sheet, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setMinimumHeight(Screen.dp(56));
        header.setPadding(Screen.dp(8), 0, Screen.dp(8), 0);
        header.setOnClickListener(v -> {
            if (listener != null) listener.onHeaderClick();
        });
        sheet.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A text glyph styled by button(). It stays hidden until a presenter calls showBackButton.
        backButton = button(context, "‹");
        backButton.setOnClickListener(v -> {
            if (listener != null) listener.onBackClick();
        });
        header.addView(backButton);
        titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        subtitle = new TextView(context);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(title);
        titles.addView(subtitle);
        // The title block and the search field each get zero width and weight 1, so they share the
        // space the buttons leave. enterSearchMode hides the first and shows the second.
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        searchField = new EditText(context);
        searchField.setId(R.id.search);
        searchField.setSingleLine(true);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, one keystroke at a time, except while setSearchQuery is
                // writing the text.
                if (!settingQuery && listener != null) listener.onSearchQueryChanged(s.toString());
            }
        });
        header.addView(searchField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        clearButton = button(context, "×");
        clearButton.setOnClickListener(v -> {
            if (listener != null) listener.onSearchClearClick();
        });
        header.addView(clearButton);
        searchButton = button(context, context.getString(R.string.sharing_search));
        searchButton.setOnClickListener(v -> {
            if (listener != null) listener.onSearchClick();
        });
        header.addView(searchButton);

        content = new FrameLayout(context);
        // A fixed height of 240 dp, so swapping between the grid, progress, error and empty text
        // does not resize the card. Only hideTargetsList removes this area.
        sheet.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(240)));
        list = new RecyclerView(context);
        // Four columns. The load-more check below uses the same 4, which is one row.
        list.setLayoutManager(new GridLayoutManager(context, 4));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layout = (GridLayoutManager) recyclerView.getLayoutManager();
                // Asks for more once the last visible item lies within the final four. For
                // example, with 40 items it fires when position 36 becomes visible, and again on
                // each scroll event in that zone. With an empty adapter the position is -1, and -1
                // >= -4 also passes, so the listener must tolerate repeated calls.
                if (listener != null && layout.findLastVisibleItemPosition() >= adapter.getItemCount() - 4) {
                    listener.onLoadMore();
                }
            }
        });
        content.addView(list);
        progress = new ProgressBar(context);
        content.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER);
        errorMessage = new TextView(context);
        errorMessage.setGravity(Gravity.CENTER);
        error.addView(errorMessage);
        Button retry = new Button(context);
        retry.setText(R.string.retry);
        retry.setOnClickListener(v -> {
            if (listener != null) listener.onRetryClick();
        });
        error.addView(retry);
        // The error text and the retry button sit centered together. Retry only reports the tap;
        // the listener decides what to reload.
        content.addView(error, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        content.addView(emptyText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        actionsPanel = new SharingActionsView(context);
        actionsPanel.setListener(actionId -> {
            // The id comes from SharingActionsView, which shows the buttons that the ActionsInfo
            // given to setActionsInfo allows.
            if (listener != null) listener.onActionClick(actionId);
        });
        sheet.addView(actionsPanel);
        sendPanel = new LinearLayout(context);
        sendPanel.setGravity(Gravity.CENTER_VERTICAL);
        sendPanel.setPadding(Screen.dp(8), 0, Screen.dp(8), 0);
        comment = new EditText(context);
        comment.setHint(R.string.sharing_comment_hint);
        sendPanel.addView(comment, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(v -> {
            if (listener != null) listener.onSendClick();
        });
        sendPanel.addView(sendButton);
        sheet.addView(sendPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The starting state shows the title and the search button in the header and the actions
        // panel at the bottom. The whole view stays invisible until show().
        hideBackButton();
        hideSearchField();
        hideClearButton();
        sendPanel.setVisibility(GONE);
        setVisibility(INVISIBLE);
    }

    /**
     * A glyph used as an icon button, at least 40 dp in each direction so it stays easy to tap.
     */
    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setMinimumWidth(Screen.dp(40));
        button.setMinimumHeight(Screen.dp(40));
        return button;
    }

    public void setListener(@Nullable SharingViewListener listener) {
        this.listener = listener;
    }

    public void setActionsInfo(@NonNull ActionsInfo info) {
        actionsPanel.setInfo(info);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the sheet; its listener is told, and the host then closes. */
    public void dismiss() {
        // The view is hidden before the listener is told, so onHidden runs with the sheet already
        // gone.
        setVisibility(GONE);
        if (listener != null) listener.onHidden();
    }

    /** Hides the sheet and runs the action instead of telling that it is hidden. */
    public void closeThen(@NonNull Function0<Unit> action) {
        // Unlike dismiss, this never calls onHidden, so the action must do whatever closing the
        // host needs.
        setVisibility(GONE);
        action.invoke();
    }

    public void setTitle(@Nullable String text) {
        title.setText(text);
    }

    public void setSubtitle(@Nullable String text) {
        subtitle.setText(text);
        // A null or empty subtitle is removed from the layout, so a title-only header keeps no
        // blank second line.
        subtitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void showTitle() {
        titles.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        titles.setVisibility(GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void showSearchField() {
        searchField.setVisibility(VISIBLE);
        // The field and the search button swap: each of these two methods shows one and removes
        // the other.
        searchButton.setVisibility(GONE);
    }

    public void hideSearchField() {
        searchField.setVisibility(GONE);
        searchButton.setVisibility(VISIBLE);
    }

    /** The search field takes the header's place and the keyboard's focus. */
    public void enterSearchMode() {
        hideTitle();
        showSearchField();
        searchField.requestFocus();
    }

    public void setSearchHint(@Nullable String hint) {
        searchField.setHint(hint);
    }

    public void setSearchQuery(@Nullable String query) {
        settingQuery = true;
        // afterTextChanged runs inside setText, so the guard must be set before this call and
        // cleared after it.
        searchField.setText(query);
        settingQuery = false;
    }

    public boolean isSearchQueryEmpty() {
        return TextUtils.isEmpty(searchField.getText());
    }

    public void showClearButton() {
        clearButton.setVisibility(VISIBLE);
    }

    public void hideClearButton() {
        clearButton.setVisibility(GONE);
    }

    public void setTargets(@NonNull List<Target> targets) {
        // Copies the list, so later changes to the caller's list, such as the dialogs Targets
        // keeps adding, stay unseen until setTargets is called again.
        adapter.targets = new ArrayList<>(targets);
        adapter.notifyDataSetChanged();
    }

    public void updateItem(int position) {
        // Rebinds one cell, for example after a target's selected flag changed. The position
        // refers to the list last passed to setTargets.
        adapter.notifyItemChanged(position);
    }

    public void scrollToTop() {
        list.scrollToPosition(0);
    }

    public void setEmptyText(@Nullable String text) {
        emptyText.setText(text);
    }

    public void setErrorMessage(@Nullable String text) {
        errorMessage.setText(text);
    }

    public void showContent() {
        progress.setVisibility(GONE);
        error.setVisibility(GONE);
        // Picks between the grid and the empty text by the adapter's count, so setTargets must
        // come first. With 0 items the empty text shows instead of a blank grid.
        boolean empty = adapter.getItemCount() == 0;
        list.setVisibility(empty ? GONE : VISIBLE);
        emptyText.setVisibility(empty ? VISIBLE : GONE);
    }

    public void showProgress() {
        list.setVisibility(GONE);
        error.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public void showError() {
        list.setVisibility(GONE);
        progress.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        error.setVisibility(VISIBLE);
    }

    public void showTargetsList() {
        // While the content is gone the card shrinks to its header and bottom panel, as on the
        // wall screen, which shows no targets.
        content.setVisibility(VISIBLE);
    }

    public void hideTargetsList() {
        content.setVisibility(GONE);
    }

    /** Where a post goes (the wall's owner), shown instead of the targets; null hides it. */
    public void setActionContent(@Nullable String text) {
        // Shares the subtitle view, so it replaces any subtitle shown, and resetActionContent
        // clears both.
        setSubtitle(text);
    }

    public void resetActionContent() {
        setSubtitle(null);
        // Clears the comment as well, so what was typed for one screen does not carry over to the
        // next.
        comment.setText(null);
    }

    public void showActionsPanel() {
        actionsPanel.setVisibility(VISIBLE);
        sendPanel.setVisibility(GONE);
    }

    public void showSendPanel() {
        actionsPanel.setVisibility(GONE);
        sendPanel.setVisibility(VISIBLE);
    }

    public void hideBottomPanel() {
        actionsPanel.setVisibility(GONE);
        sendPanel.setVisibility(GONE);
    }

    public void focusComment() {
        comment.requestFocus();
    }

    @NonNull
    public String getCommentText() {
        return comment.getText().toString();
    }

    /** 0 shows no number. */
    public void setSendButtonCount(int count) {
        String send = getContext().getString(R.string.send);
        // A count of 3 gives the send label followed by " (3)". A count of 0 or below shows the
        // bare label.
        sendButton.setText(count > 0 ? send + " (" + count + ")" : send);
    }

    private final class TargetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Always replaced as a whole by setTargets and never changed in place, so positions stay
         * valid between two setTargets calls.
         */
        List<Target> targets = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass because RecyclerView.ViewHolder is abstract. The holder needs
            // no fields, since the TargetView is the item view.
            return new RecyclerView.ViewHolder(new TargetView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Target target = targets.get(position);
            ((TargetView) holder.itemView).setTarget(target);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, not captured at bind time, because items may
                // have moved since then. NO_POSITION, which comes during an update, drops the tap.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) listener.onTargetClick(targets.get(at), at);
            });
        }

        @Override
        public int getItemCount() {
            return targets.size();
        }
    }

    /** What the sheet's taps mean; the current presenter of the sheet. */
    public interface SharingViewListener {
        /**
         * A tap outside the card.
         */
        void onCloseRequested();

        /**
         * The id of the tapped action, as SharingActionsView reports it.
         */
        void onActionClick(int code);

        void onBackClick();

        /**
         * The position is in the list last passed to setTargets.
         */
        void onTargetClick(@NonNull Target target, int position);

        /**
         * Called only by dismiss(), after the view is gone; closeThen never calls it.
         */
        void onHidden();

        /**
         * May arrive many times in a row while the grid stays near its end, and this view does
         * nothing to merge them.
         */
        void onLoadMore();

        void onSearchClick();

        /**
         * Only user edits of the search field reach this, never text set through setSearchQuery.
         */
        void onSearchQueryChanged(@NonNull String query);

        void onSendClick();

        void onHeaderClick();

        void onRetryClick();

        void onSearchClearClick();
    }
}
