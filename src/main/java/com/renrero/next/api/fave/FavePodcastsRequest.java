package com.renrero.next.api.fave;

import com.renrero.next.api.ListApiRequest;
import com.renrero.next.attachments.PodcastAttachment;

/**
 * fave.getPodcastEpisodes: a page of the podcast episodes the user keeps in favourites.
 */
public final class FavePodcastsRequest extends ListApiRequest<PodcastAttachment> {
    public FavePodcastsRequest(int count, int offset) {
        super("fave.getPodcastEpisodes", PodcastAttachment::fromJson);
        putParam("count", count).putParam("offset", offset);
    }
}
