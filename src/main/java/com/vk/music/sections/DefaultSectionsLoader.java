/*
 * Loads one page of catalog sections: it builds a catalog request with the given count and start
 * marker and returns the request's observable.
 */
package com.vk.music.sections;

import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.data.VKList;

import io.reactivex.Observable;

public final class DefaultSectionsLoader implements SectionsLoader {

    @Override
    public final Observable<VKList<Section>> loadSections(MediaPlayerHelperI.PlayerCallback playerCallback, String startFrom, int count) {
        // No artist filter is set here, unlike the query loader.
        return new GetCatalogRequest.GetCatalogBuilder(playerCallback)
                        .setCount(count)
                        .setStartFrom(startFrom)
                        .build()
                .observe(null);
    }
}
