/*
 * Forwards a RecyclerView's scroll callbacks to a WebCacheRecyclerViewHelper and feeds it
 * per-position text from a replaceable TitleProvider. The helper is attached while the list
 * scrolls and detached when scrolling goes idle. The helper asks the anonymous UrlProvider for
 * strings by index.
 */
package com.renrero.next.im.scroll;

import android.support.v7.widget.RecyclerView;

import com.vk.articles.cache.UrlProvider;
import com.vk.articles.cache.WebCacheRecyclerViewHelper;
import com.vk.im.engine.internal.scroll.ScrollListener;

public final class TextCacheScrollHelper extends ScrollListener {
    private final WebCacheRecyclerViewHelper textCache;
    private final UrlProvider textLookup;
    private ScrollListener.TitleProvider textProvider;

    public TextCacheScrollHelper() {
        this.textCache = new WebCacheRecyclerViewHelper(6);
        // The provider is read at lookup time, so setTitleProvider can be called after
        // construction. With no provider set, every index yields null.
        this.textLookup = new UrlProvider() {
            @Override
            public final String getUrl(int index) {
                ScrollListener.TitleProvider titleProvider;
                String title;
                titleProvider = TextCacheScrollHelper.this.getTitleProvider();
                title = titleProvider != null ? titleProvider.getTitle(index) : null;
                return title;
            }
        };
        // Registered in the constructor so the helper has its lookup before the first scroll
        // event.
        textCache.setListener(this.textLookup);
    }

    @Override
    public ScrollListener.TitleProvider getTitleProvider() {
        return textProvider;
    }

    @Override
    public void notifyScrolled(RecyclerView recyclerView) {
        textCache.attach(recyclerView);
    }

    @Override
    public void notifyScrollIdle(RecyclerView recyclerView) {
        textCache.detach(recyclerView);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
        textCache.onScrolled(recyclerView, deltaX, deltaY);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        textCache.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void setTitleProvider(ScrollListener.TitleProvider provider) {
        textProvider = provider;
    }
}
