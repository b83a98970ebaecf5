package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renrero.next.R;

/**
 * A list that is loaded page by page: it shows a spinner while the first page loads, the list,
 * an empty view when there is nothing, or an error view with a retry button. A
 * {@link PaginationHelper} bound to it loads the pages; the view tells it when the user pulls to
 * refresh, retries or scrolls near the end.
 */
public abstract class AbstractPaginatedView extends FrameLayout {

    public enum LayoutType {
        LINEAR, GRID
    }

    /**
     * The number of grid columns for a width in pixels.
     */
    public interface SpanCountLookup {
        int getSpanCount(int width);
    }

    /**
     * Lets a screen adjust the error view to the error.
     */
    public interface UiStateCallbacks {
        void onError(AbstractErrorView errorView, @Nullable Throwable error);
    }

    /**
     * What the view asks of the paging that feeds it.
     */
    interface DataListener {
        void onRefresh();

        void onRetry();

        void onScrolled(int remaining);
    }

    /**
     * The layout of the list, applied by {@link #build()}.
     */
    public final class LayoutBuilder {
        final LayoutType type;
        int orientation = 1;
        int spanCount = 1;
        @Nullable
        GridLayoutManager.SpanSizeLookup spanSizeLookup;
        @Nullable
        SpanCountLookup spanCountLookup;

        LayoutBuilder(LayoutType type) {
            this.type = type;
        }

        public LayoutBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public LayoutBuilder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public LayoutBuilder setSpanSizeLookup(@Nullable GridLayoutManager.SpanSizeLookup lookup) {
            this.spanSizeLookup = lookup;
            return this;
        }

        public LayoutBuilder setSpanCountLookup(@Nullable SpanCountLookup lookup) {
            this.spanCountLookup = lookup;
            return this;
        }

        public void build() {
            applyLayout(this);
        }
    }

    protected final View loadingView;
    protected final EmptyView emptyView;
    protected final AbstractErrorView errorView;
    @Nullable
    private View contentView;
    @Nullable
    private UiStateCallbacks uiStateCallbacks;
    @Nullable
    DataListener dataListener;

    public AbstractPaginatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new DefaultEmptyView(context, null);
        emptyView.setText(R.string.not_empty_desc);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new DefaultErrorView(context);
        errorView.setRetryClickListener(v -> {
            if (dataListener != null) {
                dataListener.onRetry();
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(null);
    }

    /**
     * The view that holds the list; it stays under the state views.
     */
    protected final void setContentView(View view) {
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(view);
    }

    public final View getEmptyView() {
        return emptyView;
    }

    public final AbstractErrorView getErrorView() {
        return errorView;
    }

    public final void setUiStateCallbacks(@Nullable UiStateCallbacks callbacks) {
        uiStateCallbacks = callbacks;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showList() {
        show(contentView);
    }

    public void showError() {
        showError(null);
    }

    public void showError(@Nullable Throwable error) {
        show(errorView);
        if (uiStateCallbacks != null) {
            uiStateCallbacks.onError(errorView, error);
        }
    }

    private void show(@Nullable View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        if (contentView != null) {
            contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the list, or the empty view when a loaded page left it with no items.
     */
    final void onPageLoaded() {
        if (isListEmpty()) {
            showEmpty();
        } else {
            showList();
        }
    }

    final void setDataListener(@Nullable DataListener listener) {
        dataListener = listener;
    }

    public LayoutBuilder setLayoutType(LayoutType type) {
        return new LayoutBuilder(type);
    }

    public LayoutBuilder configureLayout(LayoutType type) {
        return setLayoutType(type);
    }

    protected abstract void applyLayout(LayoutBuilder builder);

    protected abstract boolean isListEmpty();

    public abstract void setSwipeRefreshEnabled(boolean enabled);

    public abstract void setRefreshing(boolean refreshing);
}
