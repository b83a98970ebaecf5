package com.vk.music.model;

import android.support.annotation.NonNull;

import com.renrero.next.audio.MusicTrack;
import com.vk.core.serialize.Serializer;
import com.vk.music.dto.Section;

import java.util.ArrayList;

/**
 * What CatalogBlockMusicModel has loaded of its section: the section, its title, the tracks so far and the cursor
 * of the next page. Kept in CacheStorage across the screen's restarts.
 */
public final class MusicModelCatalogBlockDataContainer extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<MusicModelCatalogBlockDataContainer> CREATOR = new Serializer.Creator<MusicModelCatalogBlockDataContainer>() {
        @Override
        public MusicModelCatalogBlockDataContainer createFromSerializer(@NonNull Serializer s) {
            MusicModelCatalogBlockDataContainer c = new MusicModelCatalogBlockDataContainer();
            c.section = s.readStreamParcelable(Section.class.getClassLoader());
            c.title = s.readString();
            c.tracks = s.readArrayList(MusicTrack.CREATOR);
            c.nextFrom = s.readString();
            return c;
        }

        @Override
        public MusicModelCatalogBlockDataContainer[] newArray(int size) {
            return new MusicModelCatalogBlockDataContainer[size];
        }
    };

    Section section;
    String title;
    ArrayList<MusicTrack> tracks;
    String nextFrom;

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeStreamParcelable(section);
        s.writeString(title);
        s.writeList(tracks);
        s.writeString(nextFrom);
    }
}
