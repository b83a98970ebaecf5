/*
 * Handles the leaderboard API response for a game. On an error, on an empty leaderboard or when
 * the fragment is detached, it reports "fail" to the fragment. Otherwise it opens a leaderboard
 * dialog with the data and the given rank, with the fragment set as the dialog's listener.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.AppsGetGameLeaderboard;
import com.renrero.next.utils.L;

final class LeaderboardCallback extends ApiCallback {
    final int appId;
    final int rank;
    final HtmlGameFragment fragment;

    LeaderboardCallback(HtmlGameFragment fragment, Context context, int rank, int appId) {
        super(context);
        this.fragment = fragment;
        this.rank = rank;
        this.appId = appId;
    }

    @Override
    public final void onError(VKApiExecutionException error) {
        // The base handler runs first, and only then does the page receive the failure result.
        super.onError(error);
        this.fragment.sendLeaderboardResult("fail");
    }

    @Override
    public final void onSuccess(Object result) {
        AppsGetGameLeaderboard.LeaderboardData data = (AppsGetGameLeaderboard.LeaderboardData) result;
        // A detached fragment is treated like empty data, because the dialog needs the activity's
        // fragment manager.
        if (data.leaderboard.size() <= 0 || this.fragment.getActivity() == null) {
            L.d(HtmlGameFragment.TAG, "No data for leaderboard appId = " + this.appId);
            this.fragment.sendLeaderboardResult("fail");
            return;
        }
        // The rank passed at construction replaces the rank in the response before the data is put
        // into the arguments.
        data.rank = this.rank;
        Bundle args = new Bundle();
        args.putParcelable("leaderboard_data", data);
        LeaderboardDialogFragment dialog = new LeaderboardDialogFragment();
        dialog.setArguments(args);
        dialog.listener = this.fragment;
        // The empty tag means the dialog cannot be found by a meaningful tag later.
        dialog.show(this.fragment.getActivity().getSupportFragmentManager(), "");
    }
}
