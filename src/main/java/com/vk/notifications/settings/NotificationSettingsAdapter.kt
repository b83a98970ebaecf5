/*
 * Builds the settings list for one notification category with up to three rows: radio options for
 * the category's configs, a push on/off switch and a link to the system channel settings.
 * setCategory and clear replace the shared category and rebuild the list. Each holder keeps its
 * own reference to that category object and mutates it before sending a request, then rolls the
 * change back if the request fails. Successful changes are posted on EventBus, and choosing an
 * option rebinds the row at position 1 through refreshSystemItem.
 */
package com.vk.notifications.settings

import android.content.Intent
import android.provider.Settings
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.api.account.SetPushSettingsRequest
import com.vk.api.notifications.SetNotificationSettingsRequest
import com.vk.common.view.settings.SettingsInfoView
import com.vk.common.view.settings.SettingsSwitchView
import com.vk.core.extensions.withLoadingDialog
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.core.util.ToastUtils
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.dto.notifications.settings.NotificationsSettingsConfig
import com.vk.extensions.findViewAndSetClickAction
import com.vk.lists.Clearable
import com.vk.pushes.PushSettings2
import com.vk.reactive.EventBus
import com.renrero.next.R
import com.renrero.next.ui.recyclerview.SpanSizeLookup

class NotificationSettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Clearable, SpanSizeLookup {

    /**
     * Null until setCategory is called; while null the list has no rows.
     */
    private var category: NotificationSettingsCategory? = null

    fun setCategory(category: NotificationSettingsCategory) {
        this.category = category
        notifyDataSetChanged()
    }

    override fun clear() {
        category = null
        notifyDataSetChanged()
    }

    /**
     * Only rebinds when at least two rows exist; an option change alters the push value that this
     * row reads.
     */
    fun refreshSystemItem() {
        if (itemCount > 1) {
            notifyItemChanged(1)
        }
    }

    /**
     * One row is counted for settings, one when isPushEmpty() holds, and one more for that same
     * condition when channels are supported. Example: settings present, push empty and channels
     * supported gives 3; without channel support it gives 2; no category gives 0.
     */
    override fun getItemCount() = category?.let {
        var count = 0

        if (it.hasSettings()) {
            count++
        }

        if (it.isPushEmpty()) {
            count++
        }

        if (PushSettings2.areChannelsSupported()) {
            if (it.isPushEmpty()) {
                count++
            }
        }

        count
    } ?: 0

    /**
     * The system link goes at the last position only under the same condition that counted it in
     * getItemCount. With 3 rows this yields options, push switch, system link.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 && category!!.hasSettings() -> VIEW_TYPE_CATEGORY
        PushSettings2.areChannelsSupported() && category!!.isPushEmpty() &&
                position == itemCount - 1 -> VIEW_TYPE_SYSTEM
        else -> VIEW_TYPE_PUSH
    }

    /**
     * Widths depend on position only, not row type: 4, then 6 with channel support or 2 without,
     * then 2, then 1.
     */
    override fun getSpanSize(position: Int): Int = when (position) {
        0 -> 4
        1 -> if (PushSettings2.areChannelsSupported()) 6 else 2
        2 -> 2
        else -> 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryOptionsHolder -> holder.bind(category)
            is PushSwitchHolder -> holder.bind(category)
            is SystemSettingsLinkHolder -> holder.bind(category)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        VIEW_TYPE_CATEGORY -> CategoryOptionsHolder(this, parent)
        VIEW_TYPE_SYSTEM -> SystemSettingsLinkHolder(parent)
        else -> PushSwitchHolder(parent)
    }

    companion object {

        const val VIEW_TYPE_CATEGORY = 0

        const val VIEW_TYPE_PUSH = 1

        const val VIEW_TYPE_SYSTEM = 2
    }

    class PushSwitchHolder(parent: ViewGroup) : RecyclerView.ViewHolder(SettingsSwitchView(parent.context)) {

        private var category: NotificationSettingsCategory? = null

        /**
         * True only while a failed change is reverted, so flipping the switch back does not send
         * another request.
         */
        private var restoringState = false

        init {
            (itemView as SettingsSwitchView).setOnCheckedChangesListener(CompoundButton.OnCheckedChangeListener { button, isChecked ->
                if (restoringState) return@OnCheckedChangeListener
                val category = this.category
                // The category is read at click time, so the switch acts on whatever bind last
                // stored; without a pushKey the toggle does nothing.
                val pushKey = category?.pushKey ?: return@OnCheckedChangeListener

                // The model changes before the request so other rows see it at once; the error
                // branch restores the opposite value.
                category.setPushValue(if (isChecked) "on" else "off")
                val pushSetting = if (isChecked) "on" else "off"
                SetPushSettingsRequest(pushKey, pushSetting).observe()
                        .withLoadingDialog(itemView.context)
                        .subscribe({
                            EventBus.getBus().post(NotificationsSettingsFragment.NotificationsSettingInvalidateEvent(category))
                        }, {
                            category.setPushValue(if (isChecked) "off" else "on")
                            restoringState = true
                            button.isChecked = !isChecked
                            restoringState = false

                            ToastUtils.showToast(R.string.error)
                        })

            })
            (itemView as SettingsSwitchView).setTitleResId(R.string.not_push_notifications)
        }

        /**
         * A config with disabledPushes locks the switch off; otherwise it is enabled and checked
         * unless isPushOff(). A null category leaves the view as it was.
         */
        fun bind(category: NotificationSettingsCategory?) {
            this.category = category
            category?.apply {
                enabledSetting
                        ?.takeIf { it.disabledPushes == true }
                        ?.apply {
                            (itemView as SettingsSwitchView).isEnabled = false
                            (itemView as SettingsSwitchView).isChecked = false
                        }
                        ?: run {
                            (itemView as SettingsSwitchView).isEnabled = true
                            (itemView as SettingsSwitchView).isChecked = !isPushOff()
                        }
            }
        }
    }

    class SystemSettingsLinkHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(SettingsInfoView(parent.context)) {

        /**
         * Binding null keeps the previous id.
         */
        private var channelId: String? = null

        init {
            (itemView as SettingsInfoView).run {
                setup(context.getString(R.string.sett_notifications_system),
                        null, null,
                        View.OnClickListener { openChannelSettings(this@SystemSettingsLinkHolder) }
                )
            }
        }

        companion object {
            /**
             * Opens the per-channel notification screen for this app's package; nothing happens
             * before a category has been bound.
             */
            private fun openChannelSettings(holder: SystemSettingsLinkHolder) {
                val channelId = holder.channelId
                if (channelId != null) {
                    val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, holder.itemView.context.packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                    holder.itemView.context.startActivity(intent)
                }
            }
        }

        fun bind(category: NotificationSettingsCategory?) {
            if (category != null) {
                channelId = category.id
            }
        }

    }

    class CategoryOptionsHolder(val adapter: NotificationSettingsAdapter, parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_category_settings_general, parent, false)) {

        private var category: NotificationSettingsCategory? = null

        private val description: TextView

        /**
         * Filled in optionsIds order, so index i in options, buttons and optionsIds refers to the
         * same slot.
         */
        private val options = ArrayList<FrameLayout>()

        private val buttons: Array<AppCompatRadioButton>

        init {
            description = itemView.findViewAndSetClickAction<TextView>(R.id.tv_description) as TextView

            optionsIds.mapTo (options) {
                itemView.findViewById<FrameLayout>(it) as FrameLayout
            }
            buttons = Array(options.size) {
                options[it].findViewAndSetClickAction<AppCompatRadioButton>(R.id.rb_action) as AppCompatRadioButton
            }

            // The clicked frame's id is looked up in optionsIds to find its slot; ids not found
            // are ignored.
            val listener = View.OnClickListener { v ->
                val index = optionsIds.indexOfFirst { it == v.id }
                if (index >= 0)
                    selectOption(this@CategoryOptionsHolder, index)
            }

            for (i in options.indices) {
                options[i].setOnClickListener(listener)
            }
        }

        /**
         * Slot i is shown with the i-th config's label and checked state only when the category
         * has more than i configs. Example: 3 configs show slots 0 to 2 and hide slots 3 to 6.
         */
        fun bind(category: NotificationSettingsCategory?) {
            this.category = category

            if (category == null) {
                for (i in buttons.indices) {
                    buttons[i].visibility = View.GONE
                }
                description.text = ""
            } else {
                for (i in buttons.indices) {
                    val list = category.settings as ArrayList<NotificationsSettingsConfig>
                    if (category.settings != null && i < list.size) {
                        options[i].visibility = View.VISIBLE
                        buttons[i].text = list[i].label
                        buttons[i].isChecked = list[i].isEnabled()
                    } else {
                        options[i].visibility = View.GONE
                    }
                }

                val settings = category.enabledSetting
                if (settings != null) {
                    description.text = settings.description
                } else {
                    description.text = ""
                }
            }
        }

        companion object {

            /**
             * Seven fixed slots; configs past the seventh get no row.
             */
            val optionsIds: Array<Int> = arrayOf(
                    R.id.fl_action_0,
                    R.id.fl_action_1,
                    R.id.fl_action_2,
                    R.id.fl_action_3,
                    R.id.fl_action_4,
                    R.id.fl_action_5,
                    R.id.fl_action_6
            )

            /**
             * The change is applied before the request: only the chosen button is checked, and the
             * description and the model switch to the new config. The push value follows that
             * config's disabledPushes flag. The method returns early without a category, a config
             * or a currently enabled setting.
             */
            private fun selectOption(holder: CategoryOptionsHolder, index: Int) {
                val category = holder.category
                val config = category?.settings?.get(index)

                val oldSettings = category?.enabledSetting
                if (category == null || config == null || oldSettings == null) {
                    return
                }

                for (i in holder.buttons.indices) {
                    holder.buttons[i].isChecked = i == index
                }
                holder.description.text = config.description

                category.apply {
                    selectConfig(config)
                    setPushValue(if (config.disabledPushes == true) "off" else "on")
                }
                holder.adapter.refreshSystemItem()

                // On success the fragment receives a copy of the category. On failure the old
                // config and push value are restored and the holder is rebound from the model.
                SetNotificationSettingsRequest(DeviceIdProvider.getDeviceId(AppContextHolder.context), category.id, config.id).observe()
                        .withLoadingDialog(holder.itemView.context)
                        .subscribe({
                            EventBus.getBus().post(NotificationsSettingsFragment.NotificationsSettingInvalidateEvent(category.copy()))
                        }, {
                            category.apply {
                                selectConfig(oldSettings)
                                setPushValue(if (oldSettings.disabledPushes == true) "off" else "on")
                            }
                            holder.bind(holder.category)
                            holder.adapter.refreshSystemItem()

                            ToastUtils.showToast(R.string.error)
                        })
            }
        }
    }

}
