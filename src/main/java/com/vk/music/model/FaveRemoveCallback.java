/*
 * Receives the outcome of the favorite-off podcast request that TrackActionsModel.stopTrack
 * starts. Both outcomes clear the track's entry in faveRemoveRequests, notify observers and show a
 * toast.
 */
package com.vk.music.model;

import com.vk.api.base.ApiCallback;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;

final class FaveRemoveCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;

	FaveRemoveCallback(TrackActionsModel owner, MusicTrack track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		owner.faveRemoveRequests.remove(track.getFullId());

		owner.notifyObservers(new FaveRemoveErrorNotifier(this, ex));
		ToastUtils.show(R.string.podcast_toast_unfave_failed);
	}

	@Override
	public final void onSuccess(Object result) {
		owner.faveRemoveRequests.remove(track.getFullId());

		// The flag is set before the notifier is posted, so observers that ask isTrackQueued or
		// isTrackPaused see the new state.
		track.getPodcastInfo().setFavorite(false);
		owner.notifyObservers(new FaveRemovedNotifier(this));

		ToastUtils.show(R.string.podcast_toast_unfave_done);
	}
}
