package com.vk.im.ui.components.msg_search.vc;

import com.vk.im.engine.models.SearchMode;
import com.vk.im.ui.components.msg_search.SearchState;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

/**
 * One search tab: a fixed query, mode and peer, plus a filter that changes while results arrive.
 */
public final class SearchSection {
    private final String query;
    private final Function0<Boolean> condition;
    private final SearchMode mode;
    private final long peerId;
    private final SearchResultsAdapter dataSource;
    private String filter;

    private SearchSection(String query, Function0<Boolean> condition, SearchMode mode, long peerId,
            SearchResultsAdapter dataSource, String filter) {
        this.query = query;
        this.condition = condition;
        this.mode = mode;
        this.peerId = peerId;
        this.dataSource = dataSource;
        this.filter = filter;
    }

    // The filter always starts empty.
    public SearchSection(String query, Function0 condition, SearchMode mode, long peerId,
            SearchResultsAdapter dataSource, String filter, int defaults) {
        this(query, condition, mode, peerId, dataSource, "");
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Reads the adapter's current data on every call, so the answer follows the latest
     * setSearchData. Each new SearchMode value needs its own case, or this throws.
     */
    public final boolean hasResults() {
        SearchState data = dataSource.getSearchData();
        switch (mode) {
            case PEERS:
                return !data.getPeers().isEmpty();
            case MESSAGES:
                return !data.getMessages().isEmpty();
            case ALL:
                // ALL counts as having results when either list is non-empty.
                return !data.getMessages().isEmpty() || !data.getPeers().isEmpty();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final String getQuery() {
        return query;
    }

    public final Function0<Boolean> getCondition() {
        return condition;
    }

    public final SearchMode getMode() {
        return mode;
    }

    public final long getPeerId() {
        return peerId;
    }

    public final SearchResultsAdapter getDataSource() {
        return dataSource;
    }

    public final String getFilter() {
        return filter;
    }
}
