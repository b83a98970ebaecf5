/*
 * Builds and drives the chat settings screen: it inflates a layout with a progress view, a list
 * and an error panel, and shows exactly one of them as loading, data or failure arrives. List rows
 * are drawn by ChatSettingsAdapter, whose user events come back through the inner callback class
 * and are mostly forwarded to the nullable presenter, so each forward is skipped while no
 * presenter is set. Avatar, change, invite, kick, leave and return popups go through a PopupVc
 * that is created on first use. A title that has been typed but not submitted is kept in
 * customTitle, reapplied to the adapter on bind and restore, and saved in the bundle under one
 * key.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.UiThread
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.common.CommonUiUtils
import com.vk.im.ui.components.common.NotifyId
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.utils.recycler.DialogMembersRecycledPool
import kotlin.math.max

@UiThread
class ChatSettingsVc(inflater: LayoutInflater, group: ViewGroup?) {
    /**
     * Throws if the inflater has no context.
     */
    val context = inflater.context!!
    /**
     * Inflated without attaching, so the caller must add rootView to its container.
     */
    val rootView = inflater.inflate(R.layout.vkim_chat_settings, group, false) as ViewGroup
    private val progressView = rootView.findViewById<View>(R.id.progress)
    private val recyclerView = rootView.findViewById<RecyclerView>(R.id.list)
    private val errorContainerView = rootView.findViewById<View>(R.id.error_container)
    private val errorTextView = rootView.findViewById<TextView>(R.id.error_text)
    private val errorRetryButton = rootView.findViewById<Button>(R.id.error_retry)
    private val adapter = ChatSettingsAdapter(context)
    /**
     * Created on first use; dismissPopup creates it even if no popup was ever shown.
     */
    private val popupVc by lazy { PopupVc(context) }
    /**
     * Null means the list shows the dialog's own title.
     */
    private var customTitle: String? = null
    /**
     * Set by the owner after construction; until then every presenter call in this class does
     * nothing.
     */
    var presenter: ChatSettingsPresenter? = null

    init {
        adapter.setCallback(ChatSettingsCallbackImpl())

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setRecycledViewPool(DialogMembersRecycledPool())
        // With no item animator, data updates appear without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        errorRetryButton.setOnClickListener { presenter?.onRetryClick() }
        // The screen starts in the loading state until bindDialog or showError switches it.
        showProgress()
    }

    fun applyConfiguration(configuration: Configuration) {
        // Wide layout applies only to tablets in landscape.
        val isWide = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && Screen.isTablet(context)
        val sidePadding: Int
        if (isWide) {
            // Centers the content on wide screens, keeping at least 16dp on each side
            val pad = 16
            val actionWidth = 84
            val maxWidth = 840
            val screenWidth = configuration.screenWidthDp
            // For example, 1200dp gives (1200 - 840 - 84) / 2 = 138dp per side, and 930dp gives 3,
            // which is raised to 16.
            val sideWidth = max(pad, (screenWidth - maxWidth - actionWidth) / 2)
            // Below 924dp (840 + 84) the padding is zero even in wide mode, so 900dp gives 0
            // rather than 16dp.
            sidePadding = if (screenWidth >= 924) Screen.dp(sideWidth) else 0
        } else {
            // A negative padding lets the list content reach 2dp past both edges in the narrow
            // layout.
            sidePadding = Screen.dp(-2)
        }
        recyclerView.setPadding(sidePadding, 0, sidePadding, 0)
        adapter.setWideMode(isWide)
    }

    fun onSaveState(bundle: Bundle) {
        // Stores null when no edit is pending, and onRestoreState reads the same key.
        bundle.putString("CUSTOM_TITLE", customTitle)
    }

    fun bindDialog(dialog: Dialog, members: DialogMembersList, info: MembersInfo) {
        progressView.visibility = View.GONE
        errorContainerView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.setData(dialog, members, info)
        // Applied after setData so that a pending edit replaces the dialog's title.
        adapter.setCustomTitle(customTitle)
    }

    fun onAvatarAction(action: AvatarAction) {
        // The last flag is true only for REMOVE, and cancelling passes the same action to the
        // presenter.
        popupVc.dialogs.showAvatarProgress(action, { presenter?.onAvatarActionCancel(action) }, action == AvatarAction.REMOVE)
    }

    fun showError(e: Throwable) {
        progressView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        errorContainerView.visibility = View.VISIBLE
        errorTextView.text = CommonUiUtils.getErrorText(e)
    }

    fun onAvatarActions(actions: List<AvatarAction>) {
        // REMOVE first asks for confirmation; every other action goes straight to the presenter.
        popupVc.dialogs.showAvatarActions(actions, { action -> when(action) {
            AvatarAction.REMOVE -> onRemoveAvatar()
            else -> presenter?.onAvatarAction(action)
        } })
    }

    fun onFooterToggled(allowed: Boolean) {
        // Ignores its argument and sets the adapter's notification row to enabled with period -1;
        // onFooterToggle passes this as the second callback of the DND period picker.
        adapter.setNotifications(true, -1)
    }

    fun onRestoreState(bundle: Bundle?) {
        // A null bundle or a missing key leaves customTitle null, so the adapter falls back to the
        // dialog title.
        customTitle = bundle?.getString("CUSTOM_TITLE")
        adapter.setCustomTitle(customTitle)
    }

    fun dismissPopup() {
        popupVc.dismiss()
    }

    fun showProgress() {
        errorContainerView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
    }

    fun dismissAll() {
        popupVc.dialogs.dismissAvatarProgress()
    }

    fun showLeaveConfirm() {
        // Change progress is shown here with its cancel routed to onChangeCancel, and hidePopup
        // dismisses it.
        popupVc.dialogs.replaceChangeProgress({ presenter?.onChangeCancel() })
    }

    fun hidePopup() {
        popupVc.dialogs.dismissChangeProgress()
    }

    fun showEditPopup() {
        // Reuses the change progress with an extra flag and routes cancel to onInviteCancel;
        // showMuteOptions dismisses the invite progress.
        popupVc.dialogs.replaceChangeProgress({ presenter?.onInviteCancel() }, true)
    }

    fun showMuteOptions() {
        popupVc.dialogs.dismissInviteProgress()
    }

    fun showRemoveConfirm() {
        popupVc.dialogs.showKickFromChat({ presenter?.onKickCancel() }, true)
    }

    fun showMembersPopup() {
        popupVc.dialogs.dismissKickProgress()
    }

    fun showAddMembers() {
        // Reached from the list's leave action through the callback class; confirming calls
        // onLeaveConfirm.
        popupVc.dialogs.showLeaveChatConfirm(true, { presenter?.onLeaveConfirm() })
    }

    fun showMuteDurations() {
        popupVc.dialogs.queueLeaveProgress(true, { presenter?.onLeaveCancel() }, true)
    }

    fun showLeaveOptions() {
        popupVc.dialogs.dismissLeaveProgress()
    }

    fun showDeleteConfirm() {
        popupVc.dialogs.queueReturnProgress(true, { presenter?.onReturnCancel() }, true)
    }

    fun showAdminOptions() {
        popupVc.dialogs.dismissReturnProgress()
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun ChatSettingsVc.retryLoad() {
        // Forwards edit cancellation and drops the unsaved title.
        customTitle = null
        presenter?.onTitleEditCancel()
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun ChatSettingsVc.setCustomTitle(title: String) {
        // The typed title is stored before the presenter is notified, so it survives rebinds and
        // saved state.
        customTitle = title
        presenter?.onTitleChange(title)
    }

    private fun ChatSettingsVc.onFooterToggle(checked: Boolean) {
        // Turning notifications on applies at once with period -1; turning them off first asks for
        // a DND period, which is passed as the second argument.
        if (checked) {
            presenter?.onNotificationsChange(true, -1)
        } else {
            popupVc.dialogs.showDndPeriods({ presenter?.onNotificationsChange(false, it) }, { onFooterToggled(true) })
        }
    }

    private fun ChatSettingsVc.onRemoveAvatar() {
        popupVc.dialogs.showRemoveAvatarConfirm({ presenter?.onAvatarAction(AvatarAction.REMOVE) })
    }

    /**
     * Bridges adapter events to this controller: the notifications toggle, leave, title cancel and
     * title change go through local helpers, and the rest are forwarded to the presenter as they
     * are.
     */
    private inner class ChatSettingsCallbackImpl : ChatSettingsActions {
        override fun onNotificationsToggle(enabled: Boolean) = onFooterToggle(enabled)
        override fun onAvatarClick() { presenter?.onAvatarClick() }
        override fun onAddMembersClick() { presenter?.onAddMembersClick() }
        override fun onInviteLinkClick() { presenter?.onInviteLinkClick() }
        override fun onMembersClick() { presenter?.onMembersClick() }
        override fun onLeaveClick() = showAddMembers()
        override fun onClearHistoryClick() { presenter?.onClearHistoryClick() }
        override fun onTitleEditCancel() = retryLoad()
        override fun onMemberClick(member: DialogMember) { presenter?.onMemberClick(member) }
        override fun onMemberMenuClick(member: DialogMember) { presenter?.onMemberMenuClick(member) }
        override fun onTitleSubmit(title: String) { presenter?.onTitleSubmit(title) }
        override fun onTitleChange(title: String) = setCustomTitle(title)
    }

    companion object {
        /**
         * Show notification for certain id
         */
        @JvmStatic
        fun showNotification(id: NotifyId) = CommonUiUtils.showNotification(id)

        /**
         * Delegates error display to CommonUiUtils.
         */
        @JvmStatic
        fun reportError(error: Throwable) = CommonUiUtils.showError(error)
    }
}
