package com.renrero.next.live.views.liveswipe;

import com.renrero.next.live.views.live.LiveView;

/**
 * Predicate deciding whether a given LiveView satisfies some caller-supplied condition.
 */
public interface LiveViewMatcher {
	boolean matches(LiveView view);
}
