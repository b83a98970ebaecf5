/*
 * Builds the about screen. onCreate assembles rows: a header, then buttons numbered 0 to 5 to
 * match the cases of clickListener. onCreateView shows the rows in a RecyclerView through
 * ItemAdapter, and SpacingDecoration reads the adapter's span sizes to add space around runs of
 * buttons. Each click goes to AboutMod first, then opens feedback, the store rating page, or web
 * pages for policies and the license.
 */
package com.vk.about

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.common.links.LinkHandler
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.auth.AuthManager
import com.renrero.next.helpers.FragmentHelper
import com.renrero.next.fragments.WebPages
import com.renrero.next.mods.AboutMod
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import me.brasavel.appkit.c.ViewHelper

class AboutFragment : BaseFragment() {
    /**
     * Set in onCreate; because it is lateinit, reading it before then throws.
     */
    lateinit var items: MutableList<AboutItem>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = ArrayList(7)
        items.add(HeaderItem())
        items.add(ButtonItem(0, R.string.about_app_feedback))
        items.add(ButtonItem(1, R.string.about_app_estimate))
        items.add(ButtonItem(2, R.string.about_app_privacy))
        // The cookie button (id 5) is listed only for a signed-in user and sits between privacy
        // and terms, so ids do not follow display order.
        if (AuthManager.getInstance().isAuthorized) items.add(ButtonItem(5, R.string.about_app_cookie))
        items.add(ButtonItem(3, R.string.about_app_terms_to_use))
        items.add(ButtonItem(4, R.string.about_app_license))
        // AboutMod receives the list only after every built-in entry is added.
        AboutMod.inject(items)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_toolbar_recycler, container, false)
        val toolbar = v.findViewById<Toolbar>(R.id.toolbar)
        ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24)
        toolbar.title = getString(R.string.about_app)
        toolbar.setNavigationOnClickListener { v1: View -> FragmentHelper.goBack(this) }
        val rv = v.findViewById<RecyclerView>(R.id.recycler)
        rv.layoutManager = android.support.v7.widget.LinearLayoutManager(activity)
        val adapter = ItemAdapter()
        rv.adapter = adapter
        var padding = 0
        val screenWidthDp = activity!!.resources.configuration.screenWidthDp
        val useTablet = Screen.isTablet()
        // on tablets the side padding keeps the list about 924dp wide
        if (useTablet) padding = ViewHelper.dp(16.coerceAtLeast((screenWidthDp - 924) / 2).toFloat())
        rv.setPadding(padding, 0, padding, 0)
        val itemDecoration = SpacingDecoration(adapter, ViewHelper.dp(8f), rv, useTablet, rv, adapter, !useTablet)
        itemDecoration.setOffsets(ViewHelper.dp(2f), ViewHelper.dp(3f), ViewHelper.dp(8f), 0)
        itemDecoration.setDrawDividers(false)
        rv.addItemDecoration(itemDecoration)
        return v
    }

    val clickListener = View.OnClickListener {
        // AboutMod sees every click before the built-in case for the view's tag runs, and a tag
        // with no case does nothing here.
        AboutMod.injectOnClick(this, it.tag)
        when (it.tag){
            0 -> LinkHandler.open(activity!!, "https://social.example/android_app")
            1 -> post2(this)
            2 -> WebPages.WebPageBuilder("https://m.social.example/privacy").withoutToolbar().withoutCache().withoutHistory().withoutSharing().start(activity)
            3 -> WebPages.WebPageBuilder("https://m.social.example/terms").withoutToolbar().withoutCache().withoutHistory().withoutSharing().start(activity)
            4 -> WebPages.WebPageBuilder("file:///android_asset/license.html").withTitle(getString(R.string.about_app_license)).start(activity)
            5 -> WebPages.WebPageBuilder("https://m.social.example/privacy/cookies").withoutCache().withContext(activity).withoutHistory().withoutToolbar().start(activity)
        }
    }

    inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpanSizeLookup{
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as AboutViewHolder).bind(items[position])
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder: AboutViewHolder
            // Any view type other than 2 gets the header layout and a VersionHolder; only type 2
            // becomes a clickable button row.
            if (viewType != 2) run {
                holder = VersionHolder(ViewUtils.inflate(parent, R.layout.about_app_header_item))
            }else {
                holder = ButtonViewHolder(ViewUtils.inflate(parent, R.layout.about_app_button_item), clickListener)
            }
            return holder
        }
        override fun getItemViewType(position: Int): Int = items[position].viewType
        override fun getItemCount(): Int = items.size

        // for buttons: 2 = first of a group, 1 = inside a group, 4 = last of a group; 0 for other items
        override fun getSpanSize(position: Int): Int {
            return if (getItemViewType(position) == 2) {
                if (position == 0 || getItemViewType(position - 1) != 2) {
                    2
                } else if (position < itemCount - 1 && getItemViewType(position + 1) == 2) {
                    1
                } else {
                    4
                }
            } else 0
        }
    }

    class SpacingDecoration(private val adapter: AboutFragment.ItemAdapter, private val offset: Int, private val recyclerView: RecyclerView, private val tablet: Boolean, recyclerView1: RecyclerView, spanSizeLookup: SpanSizeLookup?, drawDividers: Boolean) :
            DividerItemDecoration(recyclerView1, spanSizeLookup, drawDividers) {

        /**
         * On top of the base offsets, this adds the spacing above a run's first button and below
         * its last. A lone button (span 2) gets only the top gap.
         */
        override fun adjustOffsets(rect: Rect, position: Int) {
            super.adjustOffsets(rect, position)
            if (adapter.getSpanSize(position) == 2) rect.top += offset else if (adapter.getSpanSize(position) == 4) rect.bottom += offset
        }
    }
    companion object {
        /**
         * Tries the store app via the market scheme first. If starting it throws anything,
         * including when no app handles the scheme, it falls back to the store's web page for the
         * same package id.
         */
        fun post2(fragment: AboutFragment) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragment.activity!!.packageName))
            // NO_HISTORY drops the store from the back stack once it is left, and NEW_DOCUMENT
            // opens it as its own recents task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                fragment.startActivity(intent)
            } catch (e: Throwable) {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + fragment.activity!!.packageName)))
            }
        }
    }
    class AboutRoute : NavigationBuilder(AboutFragment::class.java)
}
