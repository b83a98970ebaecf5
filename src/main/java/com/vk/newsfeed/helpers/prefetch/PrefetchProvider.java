/*
 * Base for the prefetchers: a subclass gives a state's URL count and the URL at each index, plus
 * an optional secondary URL that is null by default.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.renrero.next.ui.entries.AttachmentState;

public abstract class PrefetchProvider {

    public abstract int getItemCount(AttachmentState state);

    public abstract String getItemUrl(AttachmentState state, int index);

    public String getSecondaryUrl(AttachmentState state) {
        return null;
    }
}
