package com.vk.newsfeed.holders

import android.view.ViewGroup
import com.renrero.next.R

/**
 * Type 3: FeedItemBuilder gives it the reposted post of a repost, so it shows that post's header.
 */
class PollHolder(parent: ViewGroup) : HeaderHolder(R.layout.news_item_header, parent)
