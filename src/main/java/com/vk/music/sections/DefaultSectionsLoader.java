package com.vk.music.sections;

import com.vk.api.base.ApiCallback2;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Section;
import com.renrero.next.api.audio.GetCatalogRequest;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.data.VKList;

import io.reactivex.j;

/**
 * Loads the general catalog: the same request as the query loader, but without an artist id.
 */
public final class DefaultSectionsLoader implements SectionsLoader {

    @Override
    public final j<VKList<Section>> loadSections(MediaPlayerHelperI.PlayerCallback playerCallback, String startFrom, int count) {
        // startFrom is the paging cursor and count the page size. Results arrive only through the
        // returned stream.
        return ApiRequest.observe(new GetCatalogRequest.GetCatalogBuilder(playerCallback)
                        .setCount(count)
                        .setStartFrom(startFrom)
                        .build(),
                (ApiCallback2) null, 1, (Object) null);
    }
}
