/*
 * Hosts the notifications list screen. The presenter built at construction calls back into the
 * fragment to create the adapter and bind pagination, push section bounds, rewrite money-transfer
 * statuses, and ask whether the tab is visible or the list is at the top. onCreateView inflates
 * the layout and prepares the paginated list. It also sets up a toolbar with a settings action and
 * a spinner whose comments entry swaps the inner host's fragment for a comments screen.
 * initPagination attaches the adapter to the list only if the view already exists, and
 * onDestroyView drops the view references while the adapter stays.
 */
package com.vk.notifications

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.vk.common.view.ToolbarSpinner
import com.vk.core.fragments.PresenterFragment
import com.vk.dto.notifications.NotificationItem
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.bindScrollToTop
import com.vk.extensions.findViewNoClick
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.DefaultEmptyView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigationDelegateActivity
import com.vk.navigation.NavigationHost2
import com.vk.notifications.settings.NotificationsSettingsFragment as NotificationSettingsFragment
import com.renrero.next.R
import com.renrero.next.fragments.CommentsFragments.CommentsFragment
import me.brasavel.appkit.views.ListDividerDecoration

class NotificationsFragment2 : PresenterFragment<NotificationsContract.Presenter>(), NavigationHost2, NotificationsContract.View2 {

    init
    {
        // Assigned in the initializer so the presenter exists before any lifecycle callback runs.
        presenter = NotificationsPresenter(this)
    }

    /**
     * Spinner positions, which must match the order in which setupToolbar adds the titles to the
     * spinner.
     */
    private object Constants
    {
        const val TITLE_POSITION_NOTIFICATIONS  = 0
        const val TITLE_POSITION_COMMENTS       = 1
    }

    private var toolbar: Toolbar? = null
    private var paginatedView: RecyclerPaginatedView? = null
    private var adapter: NotificationsAdapter2? = null

    companion object
    {
        // Bound to the main looper so posted runnables run on the UI thread.
        private val mainHandler = Handler(Looper.getMainLooper())
        
        // Each call posts a new PostRunnable instance to the main-thread queue.
        fun postRunnable() { mainHandler.post(PostRunnable()) }
    }
    
    override fun initPagination(dataSet: NotificationsDataSet, builder: PaginationHelper.Builder): PaginationHelper
    {
        adapter = NotificationsAdapter2(activity!!, dataSet)
        paginatedView?.adapter = adapter

        // The same attachItemDecoration(null) call is repeated on every configuration change.
        paginatedView?.attachItemDecoration(null)
        paginatedView?.recyclerView?.addItemDecoration(ListDividerDecoration.createDefault(activity!!)
                .setFilter(object : ListDividerDecoration.ItemFilter
                {
                    // A divider is drawn under a row only when the adapter returns items for both
                    // this position and the next one.
                    override fun shouldDecorate(position: Int): Boolean = (adapter?.getItemAt(position) != null
                            && adapter?.getItemAt(position + 1) != null)
                }))

        // The pagination helper is bound to paginatedView, which is null before the view is
        // created and after it is destroyed.
        return builder.buildAndBind(paginatedView)
    }

    override fun applyTransferResult(item: NotificationItem, transfer: Boolean): NotificationItem
    {
        // Accepted and declined transfers each get their own icon and text; the passed item itself
        // is changed and returned.
        item.setStatus(if (transfer)
            NotificationItem.Status(R.drawable.ic_not_check_24, R.string.not_money_transfer_accepted)
        else
            NotificationItem.Status(R.drawable.ic_not_close_24, R.string.not_money_transfer_declined))
        return item
    }

    override fun setHeaderCounts(lowerBound: Int?, upperBound: Int?)
    {
        // Does nothing until initPagination has created the adapter.
        adapter?.setHeaderCounts(lowerBound, upperBound)
    }

    /**
     * Returns true only when the activity is a NavigationDelegateActivity whose current fragment
     * is a visible InnerFragmentHost; every other case returns false.
     */
    override fun isTabActive(): Boolean
    {
        with(activity)
        {
            if (this is NavigationDelegateActivity)
            {
                delegate.currentFragment?.let {
                    if (it is InnerFragmentHost)
                    {
                        return it.isVisible
                    }
                }
            }
        }
        return false
    }

    override fun isListAtTop(): Boolean
    {
        // A missing recycler view or layout manager gives null, which is not equal to 0, so the
        // answer is false.
        return (paginatedView?.recyclerView?.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() == 0
    }

    override fun onConfigurationChanged(newConfig: Configuration)
    {
        super.onConfigurationChanged(newConfig)
        paginatedView?.attachItemDecoration(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val layout = inflater.inflate(R.layout.layout_base_fragment, container, false)

        fun setupToolbar(toolbar: Toolbar)
        {
            toolbar.setTitle(R.string.not_notifications)
            toolbar.menu.add(R.string.menu_settings).apply {
                this.setIcon(R.drawable.ic_params_24)
                this.setOnMenuItemClickListener {
                    // The settings action opens the notification settings screen and reports the
                    // click as consumed.
                    NavigationBuilder(NotificationSettingsFragment::class.java).start(activity!!)
                    return@setOnMenuItemClickListener true
                }
                // Keeps the settings icon in the toolbar itself instead of the overflow menu.
                this.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            val layoutManager = ToolbarSpinner(activity!!, toolbar).apply {
                this.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
                {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long)
                    {
                        // Only the comments entry acts; choosing the notifications entry leaves
                        // the screen as it is.
                        if (position == Constants.TITLE_POSITION_COMMENTS)
                        {
                            with(activity)
                            {
                                if (this is NavigationDelegateActivity)
                                {
                                    this.delegate.currentFragment?.let {
                                        if (it is InnerFragmentHost)
                                        {
                                            // The inner host's router replaces the content of
                                            // inner_fragment_wrapper with a comments fragment that
                                            // gets an empty arguments bundle.
                                            it.innerRouter.beginTransaction()
                                                    .replace(R.id.inner_fragment_wrapper, CommentsFragment().apply {
                                                        this.arguments = Bundle()
                                                    }).commit()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            }
            layoutManager.setItems(ArrayList<String>(2).also {
                it.add(getString(R.string.not_notifications))
                it.add(getString(R.string.comments))
            })
            // Starts on the notifications title, a position the listener ignores.
            layoutManager.setSelection(Constants.TITLE_POSITION_NOTIFICATIONS)
        }

        toolbar = layout.findViewNoClick(R.id.toolbar)
        toolbar?.let {
            setupToolbar(it)
        }

        paginatedView = layout.findViewNoClick(R.id.rpb_list)
        // The list uses a linear layout, which isListAtTop relies on when it casts the layout
        // manager to LinearLayoutManager.
        paginatedView?.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR)?.build()

        paginatedView?.recyclerView?.addOnScrollListener(ScrollListener(this))
        (paginatedView?.emptyView as DefaultEmptyView).setImage(R.drawable.placeholder_notifications_160)
        (paginatedView?.emptyView as DefaultEmptyView).setText(R.string.not_empty_desc)

        toolbar?.bindScrollToTop(paginatedView?.recyclerView)

        return layout
    }

    override fun onDestroyView()
    {
        // Views are released before super.onDestroyView, while the adapter and presenter are kept
        // for the next view.
        toolbar = null
        paginatedView = null
        super.onDestroyView()
    }

    override fun scrollToTop()
    {
        // Expands the app bar with animation, then jumps the list to the first position without
        // smooth scrolling.
        view?.findViewNoClick<AppBarLayout>(R.id.app_bar_layout)?.setExpanded(true, true)
        paginatedView?.recyclerView?.scrollToPosition(0)
    }
}
