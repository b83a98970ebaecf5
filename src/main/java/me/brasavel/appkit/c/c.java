package me.brasavel.appkit.c;

import java.util.ArrayList;
import java.util.List;

/**
 * The list kit's paging loader: keeps the items a list shows (a()) and the next page, fetched ahead (b()). When the
 * list reaches its end (d()), the page fetched ahead is shown and the one after it asked for; a page that arrives
 * while the list waits at its end is shown at once. Its callback loads the pages and shows them.
 */
public class c<T> {

    /** What the loader asks of the list it pages. */
    public interface a_2<T> {
        /** A page to append to the shown items. */
        void a(List<T> items);

        /** Loads count items from offset; the answer comes back through the loader's a(items, more). */
        void b(int offset, int count);

        /** Drops the shown items, before a refreshed first page. */
        void d();

        /** Whether a page is being loaded. */
        boolean z_();

        /** Whether the list is being refreshed: the page that arrives replaces the items. */
        boolean A_();

        /** The shown items changed. */
        void g_();

        /** A page arrived. */
        void h();
    }

    private final a_2<T> callback;
    private final int perPage;
    private final ArrayList<T> data = new ArrayList<>();
    private final ArrayList<T> preloaded = new ArrayList<>();
    private boolean moreAvailable;
    private boolean waiting;

    public c(a_2<T> callback, int perPage) {
        this.callback = callback;
        this.perPage = perPage;
    }

    /** The items shown. */
    public List<T> a() {
        return data;
    }

    /** The next page, fetched ahead and not shown yet. */
    public List<T> b() {
        return preloaded;
    }

    /** Whether there is more to show: a page fetched ahead or one still to load. */
    public boolean c() {
        return moreAvailable || !preloaded.isEmpty();
    }

    /** The list reached its end: shows the page fetched ahead and asks for the next. */
    public void d() {
        if (!preloaded.isEmpty()) {
            show(new ArrayList<>(preloaded));
            preloaded.clear();
        } else {
            waiting = true;
        }
        if (moreAvailable && !callback.z_()) {
            callback.b(data.size() + preloaded.size(), perPage);
        }
    }

    /** A page arrived; more tells whether there are pages after it. */
    public void a(List<T> items, boolean more) {
        moreAvailable = more;
        if (callback.A_()) {
            data.clear();
            preloaded.clear();
            callback.d();
            show(items);
        } else if (data.isEmpty() || waiting) {
            waiting = false;
            show(items);
        } else {
            preloaded.addAll(items);
        }
        callback.h();
    }

    private void show(List<T> items) {
        data.addAll(items);
        callback.a(items);
        callback.g_();
    }
}
