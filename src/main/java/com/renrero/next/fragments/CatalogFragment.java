/*
 * Shows one section of the games catalogue as a paged list, fetching 20 games per request.
 * createArgs packs the catalogue info, the title resource and the section string into the
 * arguments. onAttach sets the title from them and starts the first load at once. loadPage sends
 * apps.getCatalog for each offset and hands result.apps to the base class's onDataLoaded, or the
 * exception message to showError. Rows are InstalledAppHolder views that take this fragment as
 * their AppSource.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renrero.next.api.apps.AppsGetCatalog;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.ui.holder.apps.InstalledAppHolder;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * One part of the games catalogue in full (apps.getCatalog, page by page): a row per game, which
 * opens its card within this list.
 */
public class CatalogFragment extends BaseListFragment<ApiApplication> implements InstalledAppHolder.AppSource {

    public CatalogFragment() {
        // 20 becomes perPage, the count that BaseListFragment.load passes to loadPage.
        super(20);
    }

    public static Bundle createArgs(CatalogInfo info, int titleRes, String section) {
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        args.putInt("title", titleRes);
        args.putString("section", section);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments must already be set, as createArgs does, or getArguments() is null here.
        setTitle(getArguments().getInt("title"));
        // The load starts before any view exists. showProgress does nothing yet, and onViewCreated
        // later shows the progress because loading is still true.
        loadData();
    }

    @Override
    protected void loadPage(int offset, int count) {
        // Keeping the subscription in currentRequest lets the base class dispose it when a new
        // load starts or in onDestroy. A null or empty message falls back to the default error
        // text.
        currentRequest = new AppsGetCatalog((CatalogInfo) getArguments().getSerializable("info"), offset, count).observe()
                .subscribe(result -> onDataLoaded(result.apps), e -> showError(e.getMessage()));
    }

    @Override
    public ArrayList<ApiApplication> getApps() {
        // This returns the live items list, so holders see every page appended after this call.
        return items;
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Only an a_2 adapter passes checkLoadMore's type check, so this type is what enables
        // loading further pages on scroll.
        return new UsableRecyclerView.a_2() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((InstalledAppHolder) holder).bindItem(items.get(position));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every holder is given the section string from the arguments.
                return new InstalledAppHolder(CatalogFragment.this, parent.getContext(), getArguments().getString("section"));
            }
        };
    }
}
