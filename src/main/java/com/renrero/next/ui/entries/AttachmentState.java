package com.renrero.next.ui.entries;

import android.view.View;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.data.Analytics;
import com.renrero.next.data.PostInteract;

/**
 * One row of a news feed list: the entry it shows, the feed entry it belongs to (the same one, or
 * the post that holds a repost or a comment) and the kind of row, which picks its holder.
 */
public class AttachmentState {
    public final NewsEntry entry;
    private final NewsEntry rootEntry;
    private final int viewType;
    private boolean visible = true;
    private int layout;
    private String referrer;
    private int index;
    private PostInteract postInteract;
    private Analytics.Event statistic;
    /** How many images the row shows, for the list to load them ahead; none are named by default. */
    public int imageCount;
    /** The row's view state, its block's, and its data; kept when its entry is replaced. */
    public int state;
    public int groupState;
    public Object data;

    /** The row's data under the name the ad rows read: the style their button reached. */
    public final Object getValue() {
        return data;
    }

    public final void setValue(Object value) {
        data = value;
    }

    public AttachmentState(NewsEntry entry, int viewType) {
        this(entry, entry, viewType);
    }

    public AttachmentState(NewsEntry entry, NewsEntry rootEntry, int viewType) {
        this.entry = entry;
        this.rootEntry = rootEntry;
        this.viewType = viewType;
    }

    public final NewsEntry getEntry() {
        return entry;
    }

    public final NewsEntry getRootEntry() {
        return rootEntry;
    }

    public final int getViewType() {
        return viewType;
    }

    /** False for rows that take no taps. */
    public boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The row's place in its entry's block: flag 2 for the first row, 4 for the last. */
    public final int getLayout() {
        return layout;
    }

    public final void setLayout(int layout) {
        this.layout = layout;
    }

    /** The screen or track code the row was shown for. */
    public final String getReferrer() {
        return referrer;
    }

    public final void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /** The comment's index in its post, for comment rows. */
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final PostInteract getPostInteract() {
        return postInteract;
    }

    public final void setPostInteract(PostInteract postInteract) {
        this.postInteract = postInteract;
    }

    /** The event an ad's row sends when it is shown. */
    public final void setStatistic(Analytics.Event statistic) {
        this.statistic = statistic;
    }

    /** The address of one of the row's images (see imageCount). */
    public String getImageUrl(int image) {
        return null;
    }

    /**
     * The video that the row plays by itself, if it is such a row.
     */
    public com.renrero.next.media.MediaSource2 getVideoMedia() {
        return null;
    }

    /**
     * The rows of one entry make one card: its first row gets the card's top spacing, its last
     * row the bottom spacing.
     */
    public void applyTo(View view) {
        int edge = Math.round(8 * view.getResources().getDisplayMetrics().density);
        view.setPadding(view.getPaddingLeft(), (layout & 2) != 0 ? edge : 0, view.getPaddingRight(), (layout & 4) != 0 ? edge : 0);
    }
}
