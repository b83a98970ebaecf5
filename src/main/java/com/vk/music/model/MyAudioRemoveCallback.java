/*
 * Receives the outcome of the add or restore request that TrackActionsModel.addToMyAudio starts.
 * Both outcomes free the track's key in myAudioRemoveRequests. Success clears the deleted flag,
 * gives the track the current user's id and the returned id, posts a TrackEvent and notifies
 * observers.
 */
package com.vk.music.model;

import com.vk.music.events.MusicEventBus;
import com.vk.music.events.TrackEvent;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.utils.L;

final class MyAudioRemoveCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;

	MyAudioRemoveCallback(TrackActionsModel owner, MusicTrack track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		owner.myAudioRemoveRequests.remove(track.getFullId());

		L.d("vk", ex.toString());
		owner.notifyObservers(new MyAudioRemoveErrorNotifier(this, ex));
	}

	@Override
	public final void onSuccess(Object result) {
		Integer id = (Integer) result;

		owner.myAudioRemoveRequests.remove(track.getFullId());

		track.deleted = false;
		// Equality is checked before setIds changes this track, so a player track equal to it gets
		// the same new ids.
		if(track.equals(AudioFacade.getCurrentTrack()))
			AudioFacade.getCurrentTrack().setIds(AuthManager.getCurrent().getUid(), id);
		track.setIds(AuthManager.getCurrent().getUid(), id);
		MusicEventBus.post(new TrackEvent(track, true));
		owner.notifyObservers(new MyAudioRemovedNotifier(this));
	}
}
