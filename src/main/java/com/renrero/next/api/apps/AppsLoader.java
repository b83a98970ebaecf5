package com.renrero.next.api.apps;

import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.CatalogInfo;
import com.renrero.next.utils.L;

import java.util.ArrayList;

/**
 * Pages through one part of the games catalogue (apps.getCatalog): each page comes to onLoaded as
 * a new list, the apps held so far followed by the page, and whether more remain.
 */
public abstract class AppsLoader {
    private ArrayList<ApiApplication> items;
    private final CatalogInfo info;
    private boolean loading;
    private boolean hasMore = true;

    /**
     * loadNow asks for the first page at once; otherwise it waits for the first loadNext.
     */
    public AppsLoader(ArrayList<ApiApplication> items, CatalogInfo info, boolean loadNow) {
        this.items = items;
        this.info = info;
        if (loadNow) loadNext();
    }

    public abstract void onLoaded(ArrayList<ApiApplication> list, boolean hasMore);

    /**
     * Asks for the page after the apps held, unless one is on its way or the last page came.
     */
    public final void loadNext() {
        if (loading || !hasMore) return;
        loading = true;
        new AppsGetCatalog(info, items.size(), 20).observe().subscribe(result -> {
            ArrayList<ApiApplication> list = new ArrayList<>(items);
            list.addAll(result.apps);
            items = list;
            hasMore = !result.apps.isEmpty() && list.size() < result.apps.getTotal();
            loading = false;
            onLoaded(list, hasMore);
        }, e -> {
            loading = false;
            L.e(e);
        });
    }
}
