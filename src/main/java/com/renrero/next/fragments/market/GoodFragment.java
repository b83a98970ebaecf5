package com.renrero.next.fragments.market;

import com.vk.core.fragments.BaseFragment;

/**
 * A market item's screen; the first commit does not hold it. Only where a good was opened from is
 * named here.
 */
public class GoodFragment extends BaseFragment {

    public static class Builder {

        /** Where a good was opened from. */
        public enum Source {
            link, wall
        }
    }
}
