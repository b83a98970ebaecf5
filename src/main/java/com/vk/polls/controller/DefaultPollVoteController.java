/*
 * Holds one callback between attach and detach and keeps the subscription of the latest vote in a
 * field, so detach can cancel it. A vote is two chained API requests, and the callback's loading
 * wrapper is applied to them before subscribing. The callback is read once into a local at the
 * start of vote, and every later report goes to that one.
 */
package com.vk.polls.controller;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.vk.dto.polls.Poll;

import org.json.JSONObject;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Votes through the API (polls.addVote, then polls.getById for the poll with its new counts) and
 * reports start, the updated poll or the error, and end to the attached callback.
 */
public class DefaultPollVoteController implements PollVoteController {

    public interface Callback {
        <T> Observable<T> wrapWithLoading(Observable<T> source);

        void onVoteStart();

        void onPollUpdated(Poll poll);

        void onVoteError(Throwable error, Poll poll);

        void onVoteEnd();

        Poll getCurrentPoll();
    }

    private Callback callback;
    private Disposable disposable;

    @Override
    public void attach(Callback callback) {
        this.callback = callback;
    }

    /**
     * A vote still running is dropped with its view.
     */
    @Override
    public void detach() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        callback = null;
    }

    @Override
    public void vote(List<Integer> answerIds, String ref) {
        // The local copy keeps the lambdas below reporting to the callback attached when the vote
        // began. With none attached, the vote is skipped without any report.
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        // Read before the requests, so the error path hands back the same poll the vote was sent
        // for.
        Poll poll = cb.getCurrentPoll();
        cb.onVoteStart();
        ApiRequest<JSONObject> addVote = new ApiRequest<>("polls.addVote");
        // Answer ids are joined with commas, so [3, 7] becomes "3,7". The board flag is sent as 1
        // or 0.
        addVote.putParam("owner_id", poll.getOwnerId())
                .putParam("poll_id", poll.getId())
                .putParam("answer_ids", TextUtils.join(",", answerIds))
                .putParam("is_board", poll.isBoard() ? 1 : 0)
                .putParam("ref", ref);
        // The second request starts only after addVote succeeds, and addVote's own response is
        // ignored. polls.getById then fetches the poll again, with counts that include this vote.
        Observable<Poll> updated = addVote.observe(null).flatMap(r -> {
            ApiRequest<Poll> get = new ApiRequest<Poll>("polls.getById") {
                @Override
                public Poll parseResponse(JSONObject json) {
                    // The poll is parsed from the "response" object of the reply.
                    return Poll.fromJson(json.optJSONObject("response"));
                }
            };
            get.putParam("owner_id", poll.getOwnerId())
                    .putParam("poll_id", poll.getId())
                    .putParam("is_board", poll.isBoard() ? 1 : 0);
            return get.observe(null);
        });
        // onVoteEnd follows both the success and the error path, so whatever onVoteStart set up is
        // ended in either case.
        disposable = cb.wrapWithLoading(updated).subscribe(p -> {
            cb.onPollUpdated(p);
            cb.onVoteEnd();
        }, e -> {
            cb.onVoteError(e, poll);
            cb.onVoteEnd();
        });
    }
}
