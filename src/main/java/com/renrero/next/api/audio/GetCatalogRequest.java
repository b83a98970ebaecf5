/*
 * Builds an "audio.getCatalog" request from a GetCatalogBuilder and parses the reply into a list
 * of Sections. The builder collects an artist id or a search query, an optional context, a count
 * and a paging cursor, plus the player callback whose ref is always sent. After the base list
 * parsing, sections of unknown type and track sections without tracks are removed. Playlist
 * sections get their owners bound from the response's profiles and groups.
 */
package com.renrero.next.api.audio;

import android.support.annotation.Nullable;

import com.vk.core.util.CollectionUtils;
import com.vk.music.dto.Section;
import com.vk.music.utils.PlaylistUtils;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;
import com.renrero.next.api.models.Group;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.data.JsonParser;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class GetCatalogRequest extends ListApiRequest<Section> {
	
	public final static class GetCatalogBuilder {
		@Nullable
		String artistId = null;
		@Nullable
		String query = null;
		@Nullable
		String startFrom = null;
		@Nullable
		String context = null;

		/**
		 * 0 means unset, and count is sent only when positive.
		 */
		private int count = 0;

		MediaPlayerHelperI.PlayerCallback referrer;

		public GetCatalogBuilder(MediaPlayerHelperI.PlayerCallback referrer) {
			this.referrer = referrer;
		}
		
		public final GetCatalogBuilder setCount(int count) {
			this.count = count;
			return this;
		}

		public final GetCatalogBuilder setStartFrom(String startFrom) {
			this.startFrom = startFrom;
			return this;
		}
		
		public final GetCatalogRequest build() {
			return new GetCatalogRequest(this);
		}

		public final GetCatalogBuilder setArtistId(String artistId) {
			clearSearchTarget();
			this.artistId = artistId;
			return this;
		}
		
		public final GetCatalogBuilder setContext(String context) {
			this.context = context;
			return this;
		}

		/**
		 * Artist and query exclude each other, and both setters call this first, so the last one
		 * set wins. For example, setQuery("x") followed by setArtistId("7") sends only
		 * artist_id=7.
		 */
		private void clearSearchTarget() {
			this.artistId = this.query = null;
		}

		public final GetCatalogBuilder setQuery(String query) {
			clearSearchTarget();
			this.query = query;
			return this;
		}
	}

	private GetCatalogRequest(GetCatalogBuilder builder) {
		super("audio.getCatalog", Section.PARSER);

		// Artist id takes priority, then query. With neither, the plain catalog is requested along
		// with the fields list.
		if (builder.artistId != null) {
			putParam("artist_id", builder.artistId);
		} else if (builder.query != null) {
			putParam("query", builder.query);
		} else {
			putParam("fields", "first_name_gen,photo_50,photo_100,photo_200");
		}

		if (builder.context != null) {
			putParam("context", builder.context);
		}

		if (builder.count > 0) {
			putParam("count", builder.count);
		}

		putParam("extended", 1);
		putParam("ref", builder.referrer.getRef());

		// A null or empty cursor is left out entirely.
		if (builder.startFrom != null && builder.startFrom.length() > 0) {
			putParam("start_from", builder.startFrom);
		}
	}
	
	@Override
	public final VKList parseResponse(final JSONObject r) throws Exception {
		return parseList(r);
	}
	
	@Override
	public final VKList<Section> parseList(JSONObject r) throws Exception {
		VKList<Section> list = super.parseList(r);
		
		// Profiles and groups are parsed once and shared by every playlist section in the list.
		ArrayList<UserProfile> profiles = JsonParser.parseArray(r.getJSONObject("response"), "profiles", UserProfile.PARSER);
        ArrayList<Group> groups = JsonParser.parseArray(r.getJSONObject("response"), "groups", Group.PARSER);
        
		// Removing through the iterator lets sections be dropped while the list is being walked.
		Iterator<Section> iterator = list.iterator();
		while (iterator.hasNext()) {
			Section section = iterator.next();
			if (section.type == Section.Type.unknown) {
				iterator.remove();
			} else if (section.type == Section.Type.playlists || section.type == Section.Type.single_playlist) {
				PlaylistUtils.OwnerBinder.bindOwners(section.playlists, profiles, groups);
			} else if(section.type == Section.Type.audios_list && CollectionUtils.isEmpty(section.tracks)) {
				iterator.remove();
			}
		}
		
		return list;
	}
}
