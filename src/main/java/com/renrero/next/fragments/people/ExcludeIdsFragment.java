/*
 * Builds a friend list from Friends.getFriends minus the user ids passed in the arguments, does
 * the filtering in a runnable posted through ThreadUtils, and then publishes the result with
 * setItems.
 */
package com.renrero.next.fragments.people;

import com.renrero.next.UserProfile;
import com.renrero.next.data.Friends;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.search.SingleLoadFragment;
import com.renrero.next.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExcludeIdsFragment extends SingleLoadFragment {

    @Override
    protected final void loadData() {
        final int[] ids = getArguments().getIntArray("ids");
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<UserProfile> friends = new VKList<>();

                // If no "ids" array was passed, ids is null and the loop condition fails at once,
                // so every friend is kept.
                Friends.getFriends(friends);

                // Drop every friend whose id is in the excluded list
                for (Iterator<?> iterator = friends.iterator(); ids != null && iterator.hasNext(); ) {
                    UserProfile user = (UserProfile) iterator.next();
                    // The break stops after the first match, so Iterator.remove runs at most once
                    // per element as it requires; for example, ids {5, 7} with friend uids 3, 5
                    // and 9 leaves 3 and 9.
                    for (int id : ids) {
                        if (user.uid == id) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                setItems(new ArrayList<Object>(friends));
            }
        }, 0);
    }

    public final static class ExcludeIdsBuilder extends ListFragmentBuilder {
        public ExcludeIdsBuilder(int[] ids) {
            super(ExcludeIdsFragment.class);
            args.putIntArray("ids", ids);
            // The builder turns search off and calls build in its own constructor.
            withSearchEnabled(false);
            build();
        }
    }
}
