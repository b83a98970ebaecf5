/*
 * Receives the outcome of the favorite-on podcast request that TrackActionsModel.pauseTrack
 * starts. It clears that request's entry, tells observers and shows a toast for either outcome.
 */
package com.vk.music.model;

import com.vk.api.base.ApiCallback;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;

final class FaveAddCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;

	FaveAddCallback(TrackActionsModel owner, MusicTrack track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		// Removing the full id first lets pauseTrack send a new request for this track, since it
		// returns early while the key is present.
		owner.faveAddRequests.remove(track.getFullId());

		owner.notifyObservers(new FaveAddErrorNotifier(this, ex));
		ToastUtils.show(R.string.podcast_toast_fave_failed);
	}

	@Override
	public final void onSuccess(Object result) {
		owner.faveAddRequests.remove(track.getFullId());

		track.getPodcastInfo().setFavorite(true);
		owner.notifyObservers(new FaveAddedNotifier(this));

		ToastUtils.show(R.string.podcast_toast_fave_done);
	}
}
