/*
 * Requests "audio.getLyrics" for one lyrics id and returns a Lyrics holding the response text and
 * that same id.
 */
package com.renrero.next.api.audio;

import com.vk.api.base.ApiRequest;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class GetLyricsRequest extends ApiRequest {
	public static final class Lyrics {
		public String text;
		public int lyricsId;
	}

	/**
	 * Kept so the result can carry the requested id, since only the text is read from the
	 * response.
	 */
	int lyricsId;

	public GetLyricsRequest(int lyricsId) {
		super("audio.getLyrics");
		putParam("lyrics_id", lyricsId);
		this.lyricsId = lyricsId;
	}
	
	@Override
	public final Object parseResponse(final JSONObject r) throws Exception
	{
		return parseLyrics(r);
	}

	/**
	 * A missing response or text key is logged and yields null instead of an exception.
	 */
	private Lyrics parseLyrics(final JSONObject r) {
		try
		{
			Lyrics lyrics = new Lyrics();
			lyrics.text = r.getJSONObject("response").getString("text");
			lyrics.lyricsId = lyricsId;
			return lyrics;
		}
		catch (Exception ex)
		{
			L.d("vk", ex);
			return null;
		}
	}
}
