/*
 * Shows a list of video owners in a RecyclerView with a single view type. Each row is a
 * RecommendedLiveView that is given the shared presenter, so clicks on the row reach that
 * presenter.
 */
package com.renrero.next.live.views.recommended;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.views.recommended.element.RecommendedLiveView;

import java.util.ArrayList;
import java.util.List;

public final class RecommendedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoOwner> items;
    private RecommendedContract.Presenter presenter;

    public RecommendedAdapter(RecommendedContract.Presenter presenter) {
        super();
        this.items = new ArrayList<>();
        this.presenter = presenter;
    }

    public final List<VideoOwner> getItems() {
        return this.items;
    }

    public final void setItems(List<VideoOwner> items) {
        // Only the list reference is replaced and the adapter is not notified, so the RecyclerView
        // keeps its old rows until a notify call follows.
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecommendedLiveView view = new RecommendedLiveView(parent.getContext());
        view.setPresenter(this.presenter);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoOwner item = this.items.get(position);
        RecommendedLiveView view = (RecommendedLiveView) holder.itemView;
        // The presenter is set again on every bind, so a recycled view has this adapter's
        // presenter before its new model is applied.
        view.setPresenter(this.presenter);
        view.setModel(item);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions: the third row gets id 2, whatever owner it holds.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row has type 0, which matches the one view class built in onCreateViewHolder.
        return 0;
    }
}
