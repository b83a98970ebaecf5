/*
 * Requests one page of a podcast owner's episodes, given by offset and count, and parses each
 * episode into a MusicTrack through MusicTrack.PARSER.
 */
package com.renrero.next.api.podcasts;

import com.renrero.next.api.ListApiRequest;
import com.renrero.next.audio.MusicTrack;

public final class GetPodcastEpisodes extends ListApiRequest<MusicTrack>
{
    public GetPodcastEpisodes(int oid, int offset, int count)
    {
        super("podcasts.getEpisodes", MusicTrack.PARSER);
        param("owner_id", oid);
        param("offset", offset);
        param("count", count);
    }
}
