/*
 * Contract for fetching one page of sections from a player callback, a start marker and a page
 * size.
 */
package com.vk.music.sections;

import com.vk.music.dto.Section;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.data.VKList;

import io.reactivex.Observable;

public interface SectionsLoader {

    Observable<VKList<Section>> loadSections(MediaPlayerHelperI.PlayerCallback playerCallback, String startFrom, int count);

}
