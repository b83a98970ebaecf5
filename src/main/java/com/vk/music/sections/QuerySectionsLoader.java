/*
 * Loads one page of catalog sections filtered by a fixed query, which is sent to the catalog
 * request as the artist id along with count and start marker.
 */
package com.vk.music.sections;

import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.data.VKList;

import io.reactivex.Observable;

public final class QuerySectionsLoader implements SectionsLoader {

    /**
     * Fixed at construction and sent with every page, so one instance serves only one query.
     */
    private final String query;

    public QuerySectionsLoader(String query) {
        this.query = query;
    }

    @Override
    public final Observable<VKList<Section>> loadSections(MediaPlayerHelperI.PlayerCallback playerCallback, String startFrom, int count) {
        return new GetCatalogRequest.GetCatalogBuilder(playerCallback)
                        .setArtistId(query)
                        .setCount(count)
                        .setStartFrom(startFrom)
                        .build()
                .observe(null);
    }
}
