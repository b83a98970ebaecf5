package com.renrero.next.fragments.market;

import android.content.Context;
import android.view.View;

import com.vk.core.fragments.BaseFragment;
import com.vk.dto.common.Good;
import com.vk.navigation.NavigationBuilder;

/**
 * A market item's screen; the first commit does not hold it, so it opens empty. Its builder names
 * the good and where it was opened from.
 */
public class GoodFragment extends BaseFragment {

    /** A tap on one of the good's buttons, with the good it acts on (none until it loads). */
    public interface GoodClickListener extends View.OnClickListener {
        Good getGood();
    }

    public static class Builder extends NavigationBuilder {

        /** Where a good was opened from. */
        public enum Source {
            link, wall, market, group_module
        }

        public Builder(Source source, int ownerId, int itemId) {
            super(GoodFragment.class);
            args.putString("source", source.name());
            args.putInt("owner_id", ownerId);
            args.putInt("id", itemId);
        }

        public Builder(Source source, Good good) {
            this(source, good.ownerId, good.id);
        }

        public void open(Context context) {
            start(context);
        }
    }
}
