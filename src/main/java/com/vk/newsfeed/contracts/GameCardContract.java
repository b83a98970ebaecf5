package com.vk.newsfeed.contracts;

import android.support.annotation.NonNull;

import com.renrero.next.api.apps.GameCardRequest;

/**
 * A game's card: its blocks (GameCardRequest) above the wall of the game's community.
 */
public interface GameCardContract {

    interface Presenter extends NewsfeedContract.Presenter {
        /** The card and the wall load again (a request came or went, the game was installed). */
        void onRefresh();
    }

    interface View extends NewsfeedContract.View {
        /** The card's blocks came. */
        void bindData(@NonNull GameCardRequest.AppData data);

        /** The requests shown are seen once the card has stayed in view a while. */
        void scheduleUpdate();

        /** The wall's first page came: the news title takes the loader's place. */
        void onReset();
    }
}
