/*
 * Requests recommended tracks for the target audio through "audio.getRecommendations", capped at a
 * count of 100, and parses each item with MusicTrack.PARSER.
 */
package com.renrero.next.api.audio;

import com.renrero.next.api.ListApiRequest;
import com.renrero.next.audio.MusicTrack;

public final class GetRecommendationsRequest extends ListApiRequest<MusicTrack> {
	public GetRecommendationsRequest(int ownerId, String audioId) {
		super("audio.getRecommendations", MusicTrack.PARSER);
		putParam("count", 100);
		putParam("target_audio", audioId);
	}
}
