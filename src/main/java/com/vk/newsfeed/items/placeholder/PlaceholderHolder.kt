/*
 * Shows the placeholder for an empty news feed, choosing the title, the button's text and
 * visibility, and the item's height from an integer kind given as the bound item, and opens a
 * matching screen when the button is tapped. The holder registers itself as the button's click
 * listener, and onClick reads the same item that bind received, so the kind bound last decides
 * which screen a tap opens.
 */
package com.vk.newsfeed.items.placeholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.find
import com.vk.friends.recommendations.FriendsImportFragment
import com.vk.search.fragment.DiscoverSearchFragment
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class PlaceholderHolder(group: ViewGroup) : BaseViewHolder<Any>(R.layout.view_newsfeed_placeholder, group), View.OnClickListener {
    private val titleText: TextView = itemView.find(R.id.newsfeed_placeholder_title_text)
    private val findButton: TextView = itemView.find(R.id.newsfeed_placeholder_find_button)

    init {
        findButton.setOnClickListener(this)
    }

    // 0: main feed, -2: friends feed, -3: groups feed, anything else: a list
    override fun bind(item: Any?) {
        // The item is cast to Int?, so a null item falls to the else branch and a non-Int item
        // throws ClassCastException.
        val kind: Int? = item as Int?
        when (kind) {
            0 -> {
                titleText.setText(R.string.newsfeed_placeholder_title)
                findButton.setText(R.string.newsfeed_placeholder_find_interesting)
                findButton.visibility = View.VISIBLE
                if (itemView != null) {
                    val params = itemView.layoutParams
                    if (params != null) {
                        // Only the main feed wraps its content; kinds -2, -3 and every other value
                        // stretch the item to the parent's height. The existing layout params
                        // object is changed in place, without calling setLayoutParams.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
            -2 -> {
                titleText.setText(R.string.no_news_friends)
                findButton.setText(R.string.find_friends)
                findButton.visibility = View.VISIBLE
                if (itemView != null) {
                    val params = itemView.layoutParams
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
            }
            -3 -> {
                titleText.setText(R.string.no_news_groups)
                findButton.setText(R.string.empty_find_groups)
                findButton.visibility = View.VISIBLE
                if (itemView != null) {
                    val params = itemView.layoutParams
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
            }
            else -> {
                titleText.setText(R.string.no_news_list)
                // The button is hidden only in this branch, which matches onClick having no branch
                // for these kinds.
                findButton.visibility = View.GONE
                if (itemView != null) {
                    val params = itemView.layoutParams
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (item as Int?) {
            0 -> DiscoverSearchFragment.Builder()
                    .setPeopleTab()
                    .start(parent.context)
            -2 -> FriendsImportFragment.FriendsImportBuilder(R.string.friends_recommendations_contacts, FriendsImportFragment.ImportType.CONTACTS)
                    .start(parent.context)
            -3 -> DiscoverSearchFragment.Builder()
                    .setGroupsTab()
                    .start(parent.context)
        }
    }
}
