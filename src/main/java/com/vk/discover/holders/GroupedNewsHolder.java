/*
 * Group holder for a discover item's news list, with one ArticleHolder per entry and 6 dp passed
 * to the group base. Every bind goes through bindItems. bindItems first binds the children, then
 * sends a "seen" analytics event once for a LatestNews entry.
 */
package com.vk.discover.holders;

import android.view.ViewGroup;

import com.vk.dto.discover.DiscoverItem;
import com.vk.dto.newsfeed.entries.LatestNews;
import com.renrero.next.data.Analytics;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.List;

public final class GroupedNewsHolder extends GroupItemsHolder {

    public static final Companion Companion = new Companion((byte) 0);

    public GroupedNewsHolder(ViewGroup parent) {
        super(parent, me.brasavel.appkit.c.ViewHelper.dp(6f));
    }

    @Override
    public final BaseViewHolder createItemHolder(ViewGroup parent) {
        return new ArticleHolder(parent);
    }

    @Override
    public final List getItems(DiscoverItem item) {
        return item != null ? item.getNewsList() : null;
    }

    @Override
    public final void bind(DiscoverItem item) {
        // Routes full binds through bindItems so the seen check runs on every bind.
        bindItems(item);
    }

    @Override
    public final void bindItems(DiscoverItem item) {
        super.bindItems(item);
        // This runs after the children are bound. The seen flag on the entry's track data stops
        // repeated binds of the same item from logging twice.
        Companion.markNewsSeen(Companion, item);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }

        /**
         * Does nothing unless the entry is a LatestNews whose track data is not yet seen. In that
         * case it sends the type, action and track code, then sets seen to true.
         */
        public static final void markNewsSeen(Companion companion, DiscoverItem item) {
            // Log seen event
            if (((item != null ? item.getEntry() : null) instanceof LatestNews) && !((LatestNews) item.getEntry()).getTrackData().isSeen()) {
                Analytics.event("grouped_news_action")
                        .put("type", Integer.valueOf(((LatestNews) item.getEntry()).getType()))
                        .put("action", "seen")
                        .put("track_code", ((LatestNews) item.getEntry()).getTrackData().getTrackCode())
                        .send();

                ((LatestNews) item.getEntry()).getTrackData().setSeen(true);
            }
        }
    }
}
