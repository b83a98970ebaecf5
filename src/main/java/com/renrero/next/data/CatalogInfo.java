package com.renrero.next.data;

import android.support.annotation.Nullable;

import com.vk.dto.games.GameGenre;

import java.io.Serializable;

/**
 * Which part of the games catalogue a list shows: one genre's games, or, with no genre, the user's
 * own (installed) games under a title.
 */
public final class CatalogInfo implements Serializable {
    public final String title;
    @Nullable
    public final GameGenre genre;

    public CatalogInfo(String title) {
        this.title = title;
        this.genre = null;
    }

    public CatalogInfo(GameGenre genre) {
        this.title = genre.name;
        this.genre = genre;
    }
}
