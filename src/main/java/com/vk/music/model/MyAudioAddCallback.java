package com.vk.music.model;

import com.vk.music.events.MusicEventBus;
import com.vk.music.events.TrackEvent;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.utils.L;

/**
 * Answers the no-playlist branch of deleteTrack. Either outcome frees the track's key. Success marks
 * the track deleted and informs AudioFacade before observers hear of it.
 */
final class MyAudioAddCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;

	MyAudioAddCallback(TrackActionsModel owner, MusicTrack track) {
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		owner.myAudioAddRequests.remove(track.getFullId());

		L.d("vk", ex.toString());
		owner.notifyObservers(new MyAudioAddErrorNotifier(this, ex));
	}

	@Override
	public final void onSuccess(Object result) {
		owner.myAudioAddRequests.remove(track.getFullId());

		track.deleted = true;
		AudioFacade.onTrackDeleted(track.getFullId());
		MusicEventBus.post(new TrackEvent(track, false));
		owner.notifyObservers(new MyAudioAddedNotifier(this));
	}
}
