/*
 * Deletes one track through "audio.delete", identified by owner id and track id. It yields no
 * parsed result.
 */
package com.renrero.next.api.audio;

import com.renrero.next.api.ResultlessApiRequest;
import com.renrero.next.audio.MusicTrack;

public final class DeleteAudioRequest extends ResultlessApiRequest {
	public DeleteAudioRequest(final MusicTrack audio) {
		super("audio.delete");
		putParam("owner_id", audio.ownerId);
		putParam("audio_id", audio.id);
	}
}
