/*
 * Casts a vote for answer 2 in poll 1 of owner 2 as the signed-in account, then lists the voters
 * of answer 2 and of answer 1.
 */
package com.vk.api.polls;

import static org.junit.Assert.assertEquals;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;

import org.junit.Test;

import java.util.Collections;

/** A poll answer's voters come from the server's polls.getVoters, the page read from the answer's "users". */
public class GetPollVotersTest extends ApiServerTest {

    @Test
    public void listsTheUsersWhoChoseTheAnswer() throws Exception {
        signIn(1);
        new ApiRequest<Object>("polls.addVote").putParam("owner_id", 2).putParam("poll_id", 1).putParam("answer_ids", "2").executeBlocking();

        // Answer 2 should list only account 1, which voted for it, while answer 1, which got no
        // vote, comes back empty.
        VKList<UserProfile> voters = new GetPollVoters(2, 1, Collections.singletonList(2), false, 0, 20, null).executeBlocking();
        assertEquals(1, voters.size());
        assertEquals(1, voters.get(0).uid);
        assertEquals(0, new GetPollVoters(2, 1, Collections.singletonList(1), false, 0, 20, null).executeBlocking().size());
    }
}
