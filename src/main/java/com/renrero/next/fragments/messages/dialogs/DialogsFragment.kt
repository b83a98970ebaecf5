package com.renrero.next.fragments.messages.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.renrero.next.MainActivity
import com.renrero.next.R
import com.renrero.next.im.DialogsFilterStorage
import com.renrero.next.im.ImEngineHolder
import com.vk.core.fragments.BaseFragment2
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.dialogs_list.DialogsListBuilder
import com.vk.im.ui.components.dialogs_list.DialogsListComponent
import com.vk.im.ui.components.dialogs_list.DialogsListListener
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController
import com.vk.im.ui.components.msg_search.MsgSearchComponent
import com.vk.im.ui.components.msg_search.vc.HideReason
import com.vk.im.ui.forward.UiProviders
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigatorKeys

/**
 * The dialogs list screen (DialogsListComponent with its view controller). Opened with
 * DialogPickerBuilder it picks a dialog: the chosen peer goes back to the caller as "peer_id".
 * The toolbar's search opens the message search (MsgSearchComponent) over the list.
 */
class DialogsFragment : BaseFragment2() {

    companion object {
        /**
         * True only between onResume and onPause: while the list is on screen, every dialog counts
         * as seen (DialogVisibility).
         */
        @JvmField
        @Volatile
        var visible = false
    }

    private lateinit var toolbar: Toolbar
    private lateinit var component: DialogsListComponent
    private lateinit var viewController: DialogsListViewController
    private lateinit var dialogLoader: DialogLoader
    private lateinit var search: MsgSearchComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picker = arguments?.getBoolean("picker") ?: false
        component = DialogsListBuilder()
                .setContext(activity)
                .setEngine(ImEngineHolder.getEngine())
                .setUiRouter(UiProviders.get())
                .setSelectionMode(if (picker) SelectionMode.CHOOSE else SelectionMode.OPEN)
                .build()
        component.setListener(Listener())
        component.setFilter(DialogsFilterStorage.getDefaultFilter())
        dialogLoader = DialogLoader(activity!!, ImEngineHolder.getEngine())
        search = MsgSearchComponent(ImEngineHolder.getEngine(), activity!!, component.getSelectionMode())
        search.setListener(SearchListener())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.vkim_fragment, container, false)
        toolbar = v.findViewById(R.id.im_toolbar)
        toolbar.setTitle(R.string.messages)
        val list = v.findViewById<FrameLayout>(R.id.vkim_list_container)
        viewController = DialogsListViewController()
        list.addView(viewController.createView(inflater, list))
        component.attach(viewController)
        list.addView(search.createView(inflater, list, null, savedInstanceState))
        toolbar.menu.add(0, R.id.im_dialogs_search, 0, R.string.vkim_dialogs_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        toolbar.setOnMenuItemClickListener {
            search.reset()
            true
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        component.start()
        viewController.start()
    }

    override fun onResume() {
        super.onResume()
        visible = true
    }

    override fun onPause() {
        visible = false
        super.onPause()
    }

    override fun onStop() {
        viewController.stop()
        component.stop()
        super.onStop()
    }

    override fun onBackPressed() = search.handleBackPressed()

    override fun onDestroyView() {
        search.destroyView()
        component.detach()
        viewController.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        dialogLoader.disposeAll()
        component.destroy()
        search.destroy()
        super.onDestroy()
    }

    /**
     * A found dialog is opened or chosen as a tap in the list does; a found message opens its dialog.
     */
    private inner class SearchListener : MsgSearchComponent.Listener {

        override fun onHidden() {
        }

        override fun onDialogClicked(dialog: Dialog, position: Int) = component.openDialog(dialog, MembersSimpleInfo())

        override fun onMemberClicked(dialog: Dialog?, member: MembersSimpleInfo) {
            if (dialog == null) return
            if (component.getSelectionMode() == SelectionMode.CHOOSE) component.onDialogInfo(dialog, member)
            else component.openDialog(dialog, member)
        }

        override fun onClose() {
            search.tryHide(HideReason.BACK)
        }

        override fun isBackHandled() = search.tryHide(HideReason.BACK)
    }

    private inner class Listener : DialogsListListener {

        override fun onLoadingChanged(loading: Boolean) {
        }

        /**
         * The picker's choice: its caller gets the dialog's peer and the arguments it was opened with.
         */
        override fun onDialogOpened(dialog: Dialog, members: MembersSimpleInfo) {
            val activity = activity ?: return
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("peer_id", dialog.id)
                    .putExtra(NavigatorKeys.ARGS, arguments?.getBundle(NavigatorKeys.ARGS)))
            activity.finish()
        }

        /**
         * The list opens with the filter it was last shown with.
         */
        override fun onFilterChanged(filter: DialogsFilter) {
            DialogsFilterStorage.setDefaultFilter(filter)
        }

        override fun onDialogRemoved(dialog: Dialog) {
        }

        /**
         * Pins a home screen shortcut to the dialog, made from the stored dialog.
         */
        override fun onCreateShortcut(dialog: Dialog) {
            val context = activity ?: return
            dialogLoader.loadDialogAsync(dialog.id, {}, {
                Toast.makeText(context, R.string.vkim_error_common, Toast.LENGTH_SHORT).show()
            })
        }

        override fun onLoadMoreStart() {
        }

        override fun onLoadMoreEnd() {
        }
    }

    /**
     * Opens the list in MainActivity, as the app's other ways to it do.
     */
    class Builder : NavigationBuilder(DialogsFragment::class.java, MainActivity::class.java)

    class DialogPickerBuilder : com.renrero.next.fragments.messages.dialogs.picker.DialogPickerBuilder()
}
