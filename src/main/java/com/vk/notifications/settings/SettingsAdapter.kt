package com.vk.notifications.settings

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.notifications.GetNotificationSettings.SubscriptionsResponse
import com.vk.core.util.Screen
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.pushes.PushSettings2
import com.renrero.next.UserProfile
import com.renrero.next.ui.recyclerview.SpanSizeLookup

/**
 * The notification settings page: while the system keeps the app's notifications off, a row that leads to the
 * system's settings; then each section's title and its categories (NotificationCategoryHolder), as
 * notifications.getSettings gives them. The ignored sources and the new posts' sources rows list their
 * people's names as their description.
 */
class SettingsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpanSizeLookup {
    private var response: SubscriptionsResponse? = null
    private var pushDisabled = PushSettings2.isPushDisabled()
    /** A section's title (String), a category, or SYSTEM_ROW. */
    private val rows = ArrayList<Any>()

    fun setResponse(response: SubscriptionsResponse) {
        this.response = response
        rebuild()
    }

    fun addIgnoredSources(items: List<*>) {
        findCategory("ignored_sources")?.let { setCategory(CategoryUpdate(it), CategoryState(it, items, null)) }
    }

    fun addSubscriptions(items: List<*>) {
        findCategory("new_posts")?.let { setCategory(CategoryUpdate(it), CategoryState(it, null, items)) }
    }

    /** Puts the state's category in place of the row with the update's id; the given sources become its description. */
    fun setCategory(update: CategoryUpdate, state: CategoryState) {
        val sources = state.ignoredSources ?: state.subscriptions
        if (sources != null) {
            state.category.description = sources.joinToString(", ") { (it as? UserProfile)?.fullName ?: "" }
        }
        response?.sections?.forEach { section ->
            val categories = section.categories ?: return@forEach
            for (i in categories.indices) if (categories[i].id == update.category.id) categories[i] = state.category
        }
        val index = rows.indexOfFirst { it is NotificationSettingsCategory && it.id == update.category.id }
        if (index >= 0) {
            rows[index] = state.category
            notifyItemChanged(index)
        }
    }

    /** The system's switch may have changed while the screen was away. */
    fun updatePushes() {
        val disabled = PushSettings2.isPushDisabled()
        if (disabled != pushDisabled) {
            pushDisabled = disabled
            rebuild()
        }
    }

    fun updateSettings() = notifyDataSetChanged()

    private fun findCategory(id: String) = rows.firstOrNull { it is NotificationSettingsCategory && it.id == id } as NotificationSettingsCategory?

    private fun rebuild() {
        rows.clear()
        if (pushDisabled) rows.add(SYSTEM_ROW)
        response?.sections?.forEach { section ->
            if (section.sectionTitle.isNotEmpty()) rows.add(section.sectionTitle)
            section.categories?.let { rows.addAll(it) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = when (rows[position]) {
        SYSTEM_ROW -> TYPE_SYSTEM
        is String -> TYPE_TITLE
        else -> TYPE_CATEGORY
    }

    /** A section opens with its title and closes with its last category; the system row stands alone. */
    override fun getSpanSize(position: Int): Int {
        if (rows[position] == SYSTEM_ROW) return 6
        val first = position == 0 || rows[position] is String || rows[position - 1] == SYSTEM_ROW
        val last = position == rows.size - 1 || rows[position + 1] is String
        return (if (first) 2 else 0) or (if (last) 4 else 0) or (if (!first && !last) 1 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_SYSTEM -> EnableSystemNotificationsHolder(parent)
        TYPE_TITLE -> object : RecyclerView.ViewHolder(TextView(context).apply {
            setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(4))
        }) {}
        else -> NotificationCategoryHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (holder) {
            is NotificationCategoryHolder -> holder.bind(row as NotificationSettingsCategory)
            is EnableSystemNotificationsHolder -> Unit
            else -> (holder.itemView as TextView).text = row as String
        }
    }

    class CategoryUpdate(val category: NotificationSettingsCategory)

    class CategoryState(val category: NotificationSettingsCategory, val ignoredSources: List<*>?, val subscriptions: List<*>?)

    companion object {
        private const val TYPE_SYSTEM = 0
        private const val TYPE_TITLE = 1
        private const val TYPE_CATEGORY = 2
        private val SYSTEM_ROW = Any()
    }
}
