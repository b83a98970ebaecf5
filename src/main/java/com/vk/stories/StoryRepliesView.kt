/*
 * Shows one story's statistics, its replies and its viewers as a single paginated list inside a
 * FrameLayout. The first page comes from reload, which asks for stats, replies and viewers
 * together as a StoryStatsResponse. Further viewer pages come from loadNext as a VKList, and
 * onNewData sorts each result by its runtime type. Reply containers are kept in containers, and
 * updateHeaders turns them into the replies row and its header. While the view is attached,
 * listeners on the stories event bus reload the list or rebuild the headers when an upload,
 * deletion or hidden-replies event concerns this story.
 */
package com.vk.stories

import android.content.Context
import android.support.annotation.StringRes
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vk.attachpicker.events.AttachListener
import com.vk.attachpicker.fragment.StoryReporter
import com.vk.common.headers.Header
import com.vk.common.headers.ValueStore
import com.vk.core.util.Screen
import com.vk.dto.stories.entities.StoryStat
import com.vk.dto.stories.entities.StoryStatState
import com.vk.dto.stories.entities.StoryStatistic
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.dto.stories.model.StoryEntryExtended
import com.vk.dto.stories.model.StoryStatsResponse
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.AdapterMerger
import com.vk.lists.BaseListAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SingleValueAdapter
import com.vk.profile.ui.ProfileActivities
import com.vk.stories.StoriesController.SourceType
import com.vk.stories.members.StatItem
import com.vk.stories.holders.StoriesHolder
import com.vk.stories.holders.StoryFlags
import com.vk.stories.holders.StoryStatHolder
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.stories.GetStoriesRepliesFull
import com.renrero.next.api.stories.GetStoryViewers
import com.renrero.next.data.VKList
import com.renrero.next.ui.holder.UserHolder
import com.renrero.next.utils.L

/**
 * Implements PageLoader<Any> so the combined first response and the viewer pages travel through
 * one observable type; onNewData tells them apart with a when on the runtime type.
 */
class StoryRepliesView(context: Context, val story: StoryEntryExtended, val sourceType: SourceType): FrameLayout(context), PaginationHelper.PageLoader<Any> {

    /**
     * These three getters read the wrapped story on every access. They feed the requests and the
     * matching of bus events.
     */
    val ownerId: Int
            get() = story.story.ownerId
    val storyId: Int
            get() = story.story.id
    val accessKey: String?
            get() = story.story.accessKey

    /**
     * Rebuilds the replies row and its header from the last stored containers. If stories are not
     * allowed, both are cleared and nothing else runs; while containers is still null, nothing
     * changes.
     */
    private fun updateHeaders() {
        if (!StoriesController.isStoriesAllowed()) {
            repliesAdapter.setValue(null)
            repliesHeader = null
            return
        }

        containers?.let { containers ->
            val mergedContainers = StoriesController.buildContainers(containers, story, false, false)
            // The replies row is shown only when the merge yields at least one container. The
            // open-replies navigation event is reported at most once per view instance, guarded by
            // reportedOpen.
            if (mergedContainers.size > 0) {
                repliesAdapter.setValue(mergedContainers)
                if (!reportedOpen) {
                    StoryReporter.reportNavigation(StoryReporter.ViewAction.OPEN_REPLIES_LIST, sourceType, story.story)
                    reportedOpen = true
                }
                // repliesCount sums the stories across all containers, and authorsCount counts the
                // containers holding at least one story. For example, containers with 2, 1 and 0
                // stories give 3 replies from 2 authors.
                val repliesCount = mergedContainers.fold(0) { acc, container -> acc + container.stories.size }
                val authorsCount = mergedContainers.filter { it.stories.isNotEmpty() }.size
                // From 250 replies on, the "last count" plural is used and the second line is
                // blank. The second line is also blank when each author left exactly one reply, so
                // 3 replies from 3 authors shows no author line, while 3 from 2 does.
                repliesHeader = Header(
                        resources.getQuantityString(if (repliesCount < 250) R.plurals.stories_replies_replies_count else R.plurals.stories_replies_replies_last_count, repliesCount, repliesCount),
                        if (repliesCount == authorsCount || repliesCount >= 250) {
                            ""
                        } else {
                            resources.getQuantityString(R.plurals.stories_replies_from_n_authors, authorsCount, authorsCount)
                        }
                )

            } else {
                // With nothing to show, the row and header are removed. The loop then climbs the
                // parent chain until it finds a CoordinatorLayout and requests layout on it,
                // stopping once a parent is not a View.
                repliesAdapter.clear()
                repliesHeader = null
                var v: View? = this
                while (parent.let { v = v?.parent as? View; v } != null) {
                    if (v is CoordinatorLayout) {
                        (v as? CoordinatorLayout)?.requestLayout()
                        break
                    }
                }
            }
        }
    }

    /**
     * Set once the open-replies event has been reported and never reset, so later reloads do not
     * report it again.
     */
    private var reportedOpen: Boolean = false

    /**
     * Reply containers from the latest StoryStatsResponse; null until the first response arrives
     * and replaced on every reload.
     */
    private var containers: ArrayList<StoriesContainer>? = null
    private val statHeaderAdapter = ValueStore()
    private val statsAdapter = StatsAdapter()
    private val repliesHeaderStore = ValueStore()
    private val usersHeaderStore = ValueStore()
    private val userAdapter = UserListAdapter { ProfileActivities.ProfileBuilder(it.uid).start(context) }
    /**
     * The two header properties write straight into their ValueStores, so assigning a Header or
     * null changes that header row in the merged adapter.
     */
    private var repliesHeader: Header?
        get() = repliesHeaderStore.get() as Header?
        set(value) {
            repliesHeaderStore.set(value)
        }
    private var usersHeader: Header?
        get() = usersHeaderStore.get() as Header?
        set(value) {
            usersHeaderStore.set(value)
        }
    private val repliesAdapter = RepliesAdapter(ownerId, storyId)
    private val paginatedView = RecyclerPaginatedView(context)
    /**
     * Assigned in init once the merged adapter is in place. The event handlers below call reload
     * on it.
     */
    private val paginationHelper: PaginationHelper
    /**
     * Each bus listener only forwards to a handler below. They are registered on attach and
     * unregistered on detach, so events reach this view only while it is in a window.
     */
    val storyAddedToUploadQueueListener: AttachListener<StoriesController.UploadTask2> = object : AttachListener<StoriesController.UploadTask2> {
        override fun onChanged(type: Int, id: Int, data: StoriesController.UploadTask2) {
            updateHeaders()
        }
    }
    val storyUploadDoneListener: AttachListener<StoriesController.UploadTask2> = object : AttachListener<StoriesController.UploadTask2> {
        override fun onChanged(type: Int, id: Int, data: StoriesController.UploadTask2) {
            onStoryUploadDone(data)
        }
    }
    val storyUploadCancelledListener: AttachListener<StoriesController.UploadTask2> = object : AttachListener<StoriesController.UploadTask2> {
        override fun onChanged(type: Int, id: Int, data: StoriesController.UploadTask2) {
            onStoryUploadCancelled(data)
        }
    }
    val storyDeletedListener: AttachListener<StoryEntry> = object : AttachListener<StoryEntry> {
        override fun onChanged(type: Int, id: Int, data: StoryEntry) {
            onStoryDeleted(data)
        }
    }
    val storyAllRepliesAreHiddenListener: AttachListener<StoriesController.StoryRef> = object : AttachListener<StoriesController.StoryRef> {
        override fun onChanged(type: Int, id: Int, data: StoriesController.StoryRef) {
            onStoryAllRepliesHidden(data)
        }
    }

    /**
     * Reloads only when the deleted story, matched on both id and owner id, is among the replies
     * now held. A story from another owner with the same id does not match.
     */
    private fun onStoryDeleted(deleted: StoryEntry) {
        containers?.let { containers ->
            val allStories: ArrayList<StoryEntry> = ArrayList()
            containers.forEach { allStories.addAll(it.stories) }

            if (allStories.find { it.id == deleted.id && it.ownerId == deleted.ownerId } != null) {
                paginationHelper.reload()
            }
        }
    }

    /**
     * Reloads only when every reply of exactly this story, matched by owner and story id, has been
     * hidden.
     */
    private fun onStoryAllRepliesHidden(ref: StoriesController.StoryRef) {
        if (ref.ownerId == ownerId && ref.storyId == storyId) {
            paginationHelper.reload()
        }
    }

    /**
     * A finished upload that matches this story triggers a full reload to fetch the new reply. A
     * cancelled one, below, only recomputes the headers from the data already held.
     */
    private fun onStoryUploadDone(upload: StoriesController.UploadTask2) {
        if (upload.matchesOwner(ownerId, storyId)) {
            paginationHelper.reload()
        }
    }

    private fun onStoryUploadCancelled(upload: StoriesController.UploadTask2) {
        if (upload.matchesOwner(ownerId, storyId)) {
            updateHeaders()
        }
    }

    /**
     * Rows appear in the same order as the merge: stat header, stats, replies header, replies,
     * viewers header, viewers. Swipe-to-refresh is turned off.
     */
    init {
        paginatedView.setSwipeRefreshEnabled(false)
        paginatedView.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        paginatedView.setAdapter(AdapterMerger.merge(
                statHeaderAdapter,
                statsAdapter,
                repliesHeaderStore,
                repliesAdapter,
                usersHeaderStore,
                userAdapter
        ))
        paginationHelper = PaginationHelper.builder(this@StoryRepliesView).bind(paginatedView)
        addView(paginatedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Event ids: upload queued, upload done, story deleted, upload cancelled, all replies hidden
                val eventBus = StoriesController.getEventBus()
                eventBus.register(107, storyAddedToUploadQueueListener)
                eventBus.register(102, storyUploadDoneListener)
                eventBus.register(108, storyDeletedListener)
                eventBus.register(109, storyUploadCancelledListener)
                eventBus.register(111, storyAllRepliesAreHiddenListener)
            }

            // Removes the same five listeners that were registered on attach, so the bus keeps no
            // reference to a detached view.
            override fun onViewDetachedFromWindow(v: View) {
                val eventBus = StoriesController.getEventBus()
                eventBus.unregister(storyAddedToUploadQueueListener)
                eventBus.unregister(storyUploadDoneListener)
                eventBus.unregister(storyDeletedListener)
                eventBus.unregister(storyUploadCancelledListener)
                eventBus.unregister(storyAllRepliesAreHiddenListener)
            }
        })
    }

    /**
     * Fetches viewers from the given offset using the helper's page size. The result is cast to
     * VKList<UserProfile> and handled by the VKList branch of onNewData.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): io.reactivex.Observable<Any> {
        return GetStoryViewers(ownerId, storyId, offset, helper.pageSize).observe().map {
            it as VKList<UserProfile>
        }
    }

    /**
     * Asks for stats, replies and the first viewers in one request. The last two arguments are 1
     * when the owner is the current user and when the owner is a community, and 0 otherwise.
     */
    override fun reload(helper: PaginationHelper, isReload: Boolean): io.reactivex.Observable<Any> {
        return GetStoriesRepliesFull(
                ownerId,
                storyId,
                accessKey,
                helper.pageSize,
                if (story.owner.isCurrentUser) 1 else 0,
                if (story.owner.isCommunity) 1 else 0)
                .observe()
                .map {
            it as StoryStatsResponse
        }
    }

    /**
     * A StoryStatsResponse resets the view: stats rows are set only when stat is present,
     * containers are replaced and the headers rebuilt, and the viewer list is cleared and
     * refilled. The total comes from viewers, or is 0 when viewers is absent. A VKList appends
     * viewers and updates the total, and errors go to ErrorLogger.
     */
    override fun onNewData(observable: io.reactivex.Observable<Any>, isReload: Boolean, helper: PaginationHelper) {
        observable.subscribe(io.reactivex.functions.Consumer<Any> {
            when (it) {
                is StoryStatsResponse -> {
                    it.stat?.let {
                        statHeaderAdapter.set(Header(context.getString(R.string.story_stat_header)))

                        statsAdapter.setItems(StatsBuilder.buildStats(context, it))
                    }
                    containers = it.replies.containers
                    updateHeaders()
                    userAdapter.clear()
                    it.viewers?.let {
                        // The viewers header is set only when the total is positive. For example,
                        // a total of 12 shows "12 " followed by the views_counted plural for 12.
                        if (it.total > 0) {
                            val text = """${it.total} ${resources.getQuantityString(R.plurals.views_counted, it.total)}"""
                            usersHeader = Header(text)
                        }
                        userAdapter.addAll(it)
                        helper.setTotalCount(it.total)
                    } ?: helper.setTotalCount(0)
                }
                is VKList<*> -> {
                    userAdapter.addAll(it as VKList<UserProfile>)
                    helper.setTotalCount(it.total)
                }
            }
        }, ErrorLogger)
    }

    /**
     * The minimum height goes on the inner paginated view, not on this FrameLayout.
     */
    fun setMinHeight(height: Int) {
        paginatedView.minimumHeight = height
    }

    /**
     * The companion is named StatsBuilder, and onNewData calls buildStats through that name.
     */
    companion object StatsBuilder {
        /**
         * Skips null or HIDDEN stats. An ON stat shows its count with grouping separators, so
         * 12345 becomes "12,345" in an English locale; any other state shows the "off" string.
         */
        private fun addStat(context: Context, list: MutableList<StatItem>, @StringRes name: Int, value: StoryStat?, isLast: Boolean) {
            value?.let { stat ->
                if (stat.state == StoryStatState.HIDDEN) return
                list.add(StatItem(context.getString(name), if (stat.state == StoryStatState.ON) String.format("%,d", stat.count) else context.getString(R.string.story_stat_off), isLast))
            }
        }

        /**
         * Builds the rows in a fixed order. Only open links passes isLast as true, so when
         * openLinks is null or hidden, no row is marked last.
         */
        private fun buildStats(context: Context, statistic: StoryStatistic): List<StatItem> {
            val list = mutableListOf<StatItem>()
            addStat(context, list, R.string.story_stat_views, statistic.views, false)
            addStat(context, list, R.string.story_stat_comments, statistic.comments, false)
            addStat(context, list, R.string.story_stat_shares, statistic.shares, false)
            addStat(context, list, R.string.story_stat_answers, statistic.answers, false)
            addStat(context, list, R.string.story_stat_subscribers, statistic.subscribers, false)
            addStat(context, list, R.string.story_stat_bans, statistic.bans, false)
            addStat(context, list, R.string.story_stat_open_links, statistic.openLinks, true)
            return list
        }
    }

    /**
     * Casts the error it receives to Throwable and logs it with L.d.
     */
    object ErrorLogger: io.reactivex.functions.Consumer<Any> {
        override fun accept(o: Any) {
            L.d(o as Throwable)
        }
    }

    /**
     * Binds each StatItem to a StoryStatHolder.
     */
    class StatsAdapter : BaseListAdapter<StatItem, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as StoryStatHolder).bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = StoryStatHolder(parent)
    }

    /**
     * A single row bound to the entire container list through one StoriesHolder.
     */
    class RepliesAdapter(private val ownerId: Int, private val storyId: Int) : SingleValueAdapter<ArrayList<StoriesContainer>, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as StoriesHolder).bind(value)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Sets the holder's top padding to minus 8dp and keeps the other three sides as they
            // were.
            return StoriesHolder.create(parent as RecyclerView, SourceType.REPLIES_LIST, StoryFlags(true, false)).also {
                it.itemView.setPadding(it.itemView.paddingLeft, -Screen.dp(8), it.itemView.paddingRight, it.itemView.paddingBottom)
            }
        }
    }

    /**
     * A tap on a viewer calls clickHandler, which in this view opens that user's profile.
     */
    class UserListAdapter(val clickHandler: (UserProfile) -> Unit) : BaseListAdapter<UserProfile, RecyclerView.ViewHolder>() {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as UserHolder<UserProfile>).bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = UserHolder.createPlain<UserProfile>(parent, R.layout.layout_story_user).setItemClickListener { clickHandler(it) }
    }
}
