/*
 * Takes the answer to one catalog-section page request and writes it into the owning
 * CatalogBlockMusicModel. It also clears that model's in-flight request handle so the next load
 * can start. Whether the model's track list is still null decides what observers hear, on success
 * and on failure alike: a whole-list event before any page has arrived, or a page event once
 * tracks exist.
 */
package com.vk.music.model;

import com.renrero.next.api.SimpleApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Section;
import com.renrero.next.utils.L;

import java.util.ArrayList;

final class CatalogBlockLoadCallback extends SimpleApiCallback {
    final CatalogBlockMusicModel model;
    final boolean replace;
    CatalogBlockLoadCallback(CatalogBlockMusicModel model, boolean replace) {
        this.model = model;
        this.replace = replace;
    }

    @Override
    public final void handleError(VKApiExecutionException exc) {
        // Cleared first, so requestSection no longer sees a pending request and a retry can be
        // issued.
        model.loadRequest = null;
        L.d("vk", exc.toString());
        model.errorMessage = exc.getMessage();
        // A null track list means no page has arrived yet, so the failure is reported as a failed
        // first load rather than a failed extra page.
        if(model.dataContainer.tracks == null) {
            model.notifyObservers(new CatalogBlockLoadErrorNotifier(this, exc));
        } else {
            model.notifyObservers(new CatalogBlockPageErrorNotifier(this, exc));
        }
    }

    @Override
    public final void handleResult(Object result) {
        Section section = (Section) result;
        model.loadRequest = null;
        // Only a replacing load takes the title from the response; appended pages keep the current
        // one.
        if(replace) {
            model.dataContainer.title = section.title;
        }
        // Overwritten on every response; a null token ends paging, because hasNextPage tests it
        // for null.
        model.dataContainer.nextFrom = section.nextFrom;
        if(model.dataContainer.tracks == null) {
            model.dataContainer.tracks = new ArrayList<>();
            model.dataContainer.tracks.addAll(section.tracks);
            model.notifyObservers(new CatalogBlockLoadedNotifier(this));
        } else {
            model.dataContainer.tracks.addAll(section.tracks);
            model.notifyObservers(new CatalogBlockPageLoadedNotifier(this, section));
        }
    }
}
