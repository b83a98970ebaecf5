package com.vk.newsfeed.contracts.discover;

import com.vk.newsfeed.contracts.DiscoverContract;

/** The discover feed's list side under the name its screen uses. */
public interface DiscoverView extends DiscoverContract.View {
}
