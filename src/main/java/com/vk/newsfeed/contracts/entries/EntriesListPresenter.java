package com.vk.newsfeed.contracts.entries;

import com.vk.newsfeed.contracts.NewsfeedContract;

/** A list of news entries' presenter under the name the discover screen uses. */
public interface EntriesListPresenter extends NewsfeedContract.Presenter {
}
