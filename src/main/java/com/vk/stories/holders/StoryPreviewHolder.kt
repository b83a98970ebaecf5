/*
 * Shows one stories container as a list row and turns taps and long taps on it into actions. The
 * row's view is a circle or a card, depending on settings.flagFirst. A tap on the current user's
 * own entry with no valid stories opens story creation. Any other tap notifies the listener,
 * builds the viewer's list from the adapter's items and opens StoryViewDialog, which calls back to
 * find an owner's row view and to scroll the adapter. A long tap on someone else's valid,
 * unrestricted stories opens a menu to open the profile or community and, in some cases, to hide
 * them.
 */
package com.vk.stories.holders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiCallback
import com.vk.core.util.ListDialogs
import com.vk.core.util.ToastUtils
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.dto.stories.model.StoriesContainer
import com.vk.extensions.isClickLocked
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.navigation.NavigationDelegateActivity
import com.vk.profile.ui.ProfileActivities
import com.vk.stories.CreateStoryActivity
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog
import com.vk.stories.util.StoriesUtil
import com.vk.stories.view.StoryCardView
import com.vk.stories.view.StoryCircleView
import com.renrero.next.R
import com.renrero.next.data.Analytics
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * The view type is fixed here: StoryCircleView when flagFirst is true, otherwise StoryCardView.
 * bind and getViewAt cast itemView to StoryPreview, so both view types must implement it.
 */
class StoryPreviewHolder(group: ViewGroup, val adapter: StoriesHolder.StoriesAdapter, private val settings: StoryFlags, private val listener: StoryClickListener?, private val sourceType: StoriesController.SourceType) : BaseViewHolder<StoriesContainer>(if (settings.flagFirst) StoryCircleView(group.context) else StoryCardView(group.context), group), View.OnClickListener, View.OnLongClickListener {
    init {
        itemView.setOnLongClickListener(this)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: StoriesContainer?) {
        val view = itemView as StoryPreview
        view.setStory(item as StoriesContainer?)
    }

    override fun onClick(view: View) {
        // Returns without doing anything while isClickLocked() is true.
        if (isClickLocked()) return

        val container = item as StoriesContainer? ?: return

        // Own entry without stories opens the story camera instead of the viewer
        if (container.isOwnerCurrentUser && !container.isValid) {
            // If the context is a NavigationDelegateActivity, its delegate opens the camera.
            // Otherwise CreateStoryActivity is started directly with fixed extras.
            val viewContext = itemView?.context

            if (viewContext is NavigationDelegateActivity) {
                viewContext.delegate?.openStoryCamera()
            } else {
                viewContext?.startActivity(Intent(viewContext, CreateStoryActivity::class.java)
                        .putExtra("open_from", "news_tap_camera_icon")
                        .putExtra("mode", 1)
                        .putExtra("selected_state", 2))
            }
            return
        }

        listener?.onStoryClicked(container)

        // If the tapped container has unseen stories, the viewer list comes from
        // filterStoriesWithNewContent. Otherwise it comes from filterStories. Both work on the
        // adapter's current items.
        val items = if (container.unseenCount > 0) {
            StoriesUtil.filterStoriesWithNewContent(adapter.getItems())
        } else {
            StoriesUtil.filterStories(adapter.getItems())
        }

        // If the tapped owner is not in the filtered list, no viewer opens, even though the
        // listener was already notified.
        StoriesUtil.findById(items, container.ownerId) ?: return

        // The viewer starts at the tapped owner's entry within items.
        StoryViewDialog(context as Activity, items, container.ownerId, object : StoryViewDialog.Listener {
            override fun getViewAt(id: Int): View? {
                // Only the parent's attached children are scanned. An owner whose row is scrolled
                // off screen yields null.
                val parent = parent ?: return null

                return (0 until parent.childCount)
                        .map { parent.getChildAt(it) as StoryPreview }
                        .firstOrNull { it.story?.ownerId == id }
                        ?.storyImageView
            }

            override fun onPositionChanged(position: Int) {
                // Keeps the list scrolled to whichever container the viewer is showing.
                adapter.scrollToContainer(position)
            }
        }, sourceType).show()

        // The analytics event is sent only for the card layout.
        if (!settings.flagFirst) {
            Analytics.create("stories_discover_open_viewer").send()
        }
    }

    override fun onLongClick(view: View): Boolean {
        if (isClickLocked()) return false

        val container = item as StoriesContainer? ?: return false

        // Returning false leaves the long tap unhandled for own, invalid or restricted stories.
        val share = !container.isOwnerCurrentUser && (container.isValid && !container.isRestricted)
        if (!share) {
            return false
        }
        val ownerId = container.ownerId

        val builder = ListDialogs.create(context)
        // The sign of ownerId picks the label: 5 gives open_profile, -5 gives open_community.
        builder.addItem(if (container.ownerId > 0) R.string.open_profile else R.string.open_community) { ProfileActivities.ProfileBuilder(container.ownerId).start(context) }
        if (settings.flagSecond && !container.isHidden) {
            builder.addItem(R.string.hide_from_stories) {
                // The callback uses ownerId, captured as a val above, to choose the success toast.
                // Any error shows the same toast.
                StoriesController.loadStoriesByTrackCode(context, ownerId, null, object: ApiCallback<GetStoriesResponse> {
                    override fun onError(error: VKApiExecutionException) {
                        ToastUtils.show(R.string.error_hide_from_stories)
                    }

                    override fun onSuccess(result: GetStoriesResponse) {
                        val response = result as GetStoriesResponse

                        ToastUtils.show(if (ownerId > 0) {
                            R.string.user_has_been_hidden_from_stories
                        } else {
                            R.string.community_has_been_hidden_from_stories
                        })
                    }
                })
            }
        }
        builder.show()
        // Returning true consumes the long tap.
        return true
    }

    interface StoryClickListener {
        fun onStoryClicked(container: StoriesContainer)
    }
}
