/*
 * Delays searches until the user stops typing in the host's search field. Each edit cancels any
 * queued search, then either queues performSearch on the main-thread handler or calls onQueryEmpty
 * at once. The text watcher is attached only between onResume and onPause. searchPending remembers
 * a search that was queued when the screen paused, so onResume can queue it again. Subclasses
 * supply performSearch and onQueryEmpty and read the trimmed query through getQueryText.
 */
package com.vk.music.attach.picker;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public abstract class DebouncedSearchFragment extends ControllerFragment {
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean searchPending;
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the search runs, so a later onResume does not queue the same search a
            // second time.
            searchPending = false;
            performSearch();
        }
    };
    // Runs the search 400 ms after the last edit; an empty query is handled right away
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            handler.removeCallbacks(searchRunnable);
            // isGraphic is false for empty or whitespace-only text, so a query of "   " goes to
            // onQueryEmpty instead of being searched.
            searchPending = TextUtils.isGraphic(s);
            if (searchPending) {
                handler.postDelayed(searchRunnable, 400);
            } else {
                onQueryEmpty();
            }
        }
    };

    @Override
    protected void onStartPresenter() {
        super.onStartPresenter();
        // A fresh presenter start drops any queued search and its flag, so a search left over from
        // before cannot fire against it.
        handler.removeCallbacks(searchRunnable);
        searchPending = false;
    }

    protected abstract void performSearch();

    protected abstract void onQueryEmpty();

    @NonNull
    protected final String getQueryText() {
        return getControllerHost().getSearchField().getText().toString().trim();
    }

    @Override
    public void onPause() {
        super.onPause();
        getControllerHost().getSearchField().removeTextChangedListener(textWatcher);
        // Cancels the queued search while paused; searchPending stays set so onResume can queue it
        // again.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        getControllerHost().getSearchField().addTextChangedListener(textWatcher);
        if (searchPending) {
            handler.postDelayed(searchRunnable, 400);
        }
    }
}
