/*
 * Shows a horizontal strip of story containers, using a RecyclerView that is the holder's own item
 * view. bind replaces the adapter's list and hides the strip when the list is empty. While the
 * view is attached, three listeners on the StoriesController event bus mark entries seen, reset
 * entry progress, or rebind the strip; they are removed when the view detaches. Instances are made
 * only through the two Factory create methods.
 */
package com.vk.stories.holders

import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.attachpicker.events.AttachListener
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.extensions.dpToPx
import com.vk.lists.BaseListAdapter
import com.vk.stories.StoriesController
import com.vk.stories.StoriesController.SourceType
import com.renrero.next.data.Analytics
import com.renrero.next.mods.DarkMod
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * borderColor fills the strip background before DarkMod.setDarkBg is applied to it.
 */
class StoriesHolder private constructor(
        parent: ViewGroup,
        flag: StoryFlags,
        val source: StoryPreviewHolder.StoryClickListener? = null,
        @ColorInt borderColor: Int = Color.WHITE,
        val sourceType: SourceType
) : BaseViewHolder<ArrayList<StoriesContainer>>(RecyclerView(parent.context), parent) {

    fun scrollToStart() {
        (itemView as RecyclerView).scrollToPosition(0)
    }

    /**
     * Every preview holder gets this adapter along with the outer holder's flags, click listener
     * and source type.
     */
    inner class StoriesAdapter(private val recyclerView: RecyclerView, private val sourceBinder: StoryFlags) : BaseListAdapter<StoriesContainer, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as StoryPreviewHolder
            holder.bindItem(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return StoryPreviewHolder(parent, this, sourceBinder, source, sourceType)
        }

        /**
         * Scrolls to the first item whose ownerId equals containerId. If nothing matches, the list
         * does not move.
         */
        fun scrollToContainer(containerId: Int) {
            var i = 0
            val count = itemCount
            while (i < count) {
                if (getItem(i).ownerId == containerId) {
                    recyclerView.scrollToPosition(i)
                    break
                }
                i++
            }
        }
    }

    /**
     * This is assigned in init. The listeners below read it only inside onChanged, which runs
     * after they are registered on attach.
     */
    private val adapter: StoriesAdapter

    val selectedEntriesListener: AttachListener<List<StoryEntry>> = object : AttachListener<List<StoryEntry>> {
        override fun onChanged(eventType: Int, initiatorHash: Int, value: List<StoryEntry>) {
            // Only valid containers are checked. Any entry found in value, compared with equals,
            // is marked seen, and then the whole list is redrawn.
            val list = (0 until adapter.itemCount)
                    .map { adapter.getItem(it) }
                    .filter { it.isValid() }
            for (container in list) {
                for (entry in container.stories) {
                    if (value.contains(entry))
                        entry.seen = true
                }

            }
            adapter.notifyDataSetChanged()
        }
    }

    val entryUpdateListener: AttachListener<StoryEntry> = object : AttachListener<StoryEntry> {
        override fun onChanged(eventType: Int, initiatorHash: Int, value: StoryEntry) {
            // Entries equal to value have their progress reset to 0 in every valid container, and
            // then the list is redrawn.
            val list = (0 until adapter.itemCount)
                    .map { adapter.getItem(it) }
                    .filter { it.isValid() }
            for (container in list) {
                for (entry in container.stories) {
                    if (entry == value)
                        entry.progress = 0
                }

            }
            adapter.notifyDataSetChanged()
        }
    }

    val containersListener: AttachListener<ArrayList<StoriesContainer>> = object : AttachListener<ArrayList<StoriesContainer>> {
        override fun onChanged(eventType: Int, initiatorHash: Int, value: ArrayList<StoriesContainer>) {
            // The new list carried in value is not used here.
            rebind()
        }
    }

    init {
        this.adapter = StoriesAdapter(itemView as RecyclerView, flag)
        with(itemView as RecyclerView) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // flagFirst selects 8 dp of side padding, otherwise 6 dp. Setting clipToPadding to
            // false lets items scroll through that padding.
            resources.dpToPx(if (flag.flagFirst) 8F else 6F).apply {
                setPadding(this, paddingTop, this, paddingBottom)
                clipToPadding = false
            }
            setBackgroundColor(borderColor)
            DarkMod.setDarkBg(this)

            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            isNestedScrollingEnabled = false
            adapter = this@StoriesHolder.adapter
            // Registering on attach and unregistering on detach means only attached strips receive
            // events, and the bus keeps none of these listeners once the view leaves the window.
            addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            StoriesController.getEventBus().run {
                                // Event ids 100, 106 and 101 decide which events reach each
                                // listener.
                                register(100, selectedEntriesListener)
                                register(106, entryUpdateListener)
                                register(101, containersListener)
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            StoriesController.getEventBus().run {
                                unregister(selectedEntriesListener)
                                unregister(entryUpdateListener)
                                unregister(containersListener)
                            }
                        }
                    })
        }
    }

    override fun bind(item: ArrayList<StoriesContainer>) {
        adapter.apply {
            // The list is cleared first, so an empty item leaves the strip both empty and hidden.
            clear()
            if (item.isEmpty()) {
                itemView.visibility = View.GONE
            } else {
                addAll(item)
                itemView.visibility = View.VISIBLE
            }
        }
        // The analytics event is sent on every bind of a DISCOVER strip, including rebinds and
        // empty lists.
        if (sourceType == SourceType.DISCOVER)
            Analytics.create("stories_discover_seen_in_feed").send()
    }

    companion object Factory {
        /**
         * Builds a strip with the default white background and no click listener.
         */
        fun create(parent: ViewGroup, sourceType: SourceType, flag: StoryFlags): StoriesHolder {
            return StoriesHolder(parent, flag, sourceType = sourceType)
        }

        /**
         * Builds a discover strip with a transparent background and both flags false, and sends
         * clicks to source.
         */
        fun create(parent: ViewGroup, source: StoryPreviewHolder.StoryClickListener): StoriesHolder {
            return StoriesHolder(parent, StoryFlags(false, false), source, Color.TRANSPARENT, SourceType.DISCOVER)
        }
    }
}
