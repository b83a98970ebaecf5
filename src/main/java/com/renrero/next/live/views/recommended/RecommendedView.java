package com.renrero.next.live.views.recommended;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrero.next.R;

/**
 * The strip of recommended broadcasts: a horizontal list of the presenter's adapter, with its
 * loading and error states.
 */
public final class RecommendedView extends FrameLayout implements RecommendedContract.View2 {
    private final RecyclerView list;
    private final ProgressBar progress;
    private final TextView error;
    private RecommendedContract.Presenter presenter;

    public RecommendedView(Context context) {
        super(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setText(R.string.common_network_error);
        addView(error, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setPresenter(RecommendedContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecommendedContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setErrorVisibility(boolean visible) {
        error.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        list.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int index) {
        list.scrollToPosition(index);
    }

    @Override
    public void setSelectedPosition(int position) {
        list.smoothScrollToPosition(position);
    }

    @Override
    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    @Override
    public void clearSelection() {
        list.stopScroll();
    }

    @Override
    public void notifyItemsChanged() {
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
