/*
 * A screen for choosing members and creating a new group chat, with the UI and state handled by
 * NewChatComponent. The builder stores preselected user ids in the arguments. onAttach reads them
 * back to create the component before any other callback uses it. The lifecycle callbacks forward
 * to the component: start and stop on resume and pause, state saving and restoring, and view and
 * full teardown. Loading begins in onViewCreated, with progress shown, and the listener routes
 * profile clicks, the created chat and the finish result.
 */
package com.renrero.next.fragments.messages.new_chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.BaseFragment2
import com.vk.im.engine.models.Member
import com.vk.im.ui.components.new_chat.NewChatComponent
import com.vk.im.ui.forward.UiProviders
import com.vk.im.ui.themes.ImThemes
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigationDelegateActivity
import com.renrero.next.im.ImEngineHolder
import java.lang.ref.WeakReference
import me.brasavel.appkit.a.LoaderFragment

class NewChatFragment : LoaderFragment() {
    private lateinit var component: NewChatComponent

    class NewChatFragmentBuilder : NavigationBuilder(NewChatFragment::class.java) {
        init {
            withTheme(ImThemes.current())
        }

        /**
         * The ids are stored as an int array under "user_ids", the key onAttach reads; an empty
         * collection gives an empty array.
         */
        fun withUserIds(userIds: Collection<Int>): NewChatFragmentBuilder {
            args.putIntArray("user_ids", userIds.toIntArray())
            return this
        }
    }

    /**
     * Holds the activity and fragment weakly, so the component's listener does not keep them
     * alive; once either is collected, the callbacks that need it do nothing.
     */
    class MemberSelectionListener(
            activity: Activity,
            fragment: BaseFragment2
    ) : NewChatComponent.Listener {
        private val activityRef = WeakReference(activity)
        private val fragmentRef = WeakReference(fragment)

        override fun onUserClick(userId: Int) {
            activityRef.get()?.let {
                UiProviders.get().getRouter().openMemberProfile(it, Member.ofUser(userId))
            }
        }

        /**
         * For example, chatId 5 opens peer 2000000005, tagged with the "create_conversation" ref.
         */
        override fun onChatCreated(chatId: Int) {
            activityRef.get()?.let {
                // Chat peer ids are offset by 2000000000
                UiProviders.get().dialogNavigation().openDialogWithRef(it, chatId + 2000000000, "create_conversation")
            }
        }

        override fun onFinish(id: Int) {
            fragmentRef.get()?.setResult(Activity.RESULT_OK)
        }
    }

    override fun onToolbarNavigationClick() {
        (activity as? NavigationDelegateActivity)?.delegate?.closeFragment(this)
    }

    override fun doLoadData() {
        // The callback hands control back to the loader fragment through onDataLoaded once the
        // component reports the model is loaded.
        component.loadNewChatModel { onDataLoaded() }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        setHasOptionsMenu(true)
        val context: Context = activity
        // arguments!! throws if the fragment was built without arguments. getIntArray gives null
        // when "user_ids" was never set.
        component = NewChatComponent(context, ImEngineHolder.getEngine(), arguments!!.getIntArray("user_ids"))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(com.renrero.next.R.menu.create_new_chat, menu)
    }

    override fun onCreateContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // The listener is attached each time a view is created, and activity!! and group!! throw
        // if there is no host activity or container.
        component.listener = MemberSelectionListener(activity!!, this)
        return component.createView(group!!, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared before destroy, so the component no longer holds this fragment's
        // listener.
        component.listener = null
        component.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        component.destroyView()
    }

    override fun onRefresh() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the create-chat item is handled; other items return false so other handlers can
        // take them.
        if (item.itemId == com.renrero.next.R.id.create_new_chat) {
            component.createChat()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        component.stop()
    }

    override fun onResume() {
        super.onResume()
        component.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved component state is handed back to the component in onViewStateRestored.
        component.saveState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is set and progress is shown before loading, so the spinner is visible until
        // the model arrives.
        setTitle(com.renrero.next.R.string.create_conversation);
        showProgress();
        doLoadData()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        component.restoreState(savedInstanceState)
    }

    override fun showsBackButton(): Boolean = true
}
