/*
 * Shows a fixed, horizontally scrolling row of five import cells, and a click on a cell starts the
 * matching import or login flow on the recommendations fragment. The outer holder owns the
 * RecyclerView, the adapter and a shared itemWidth. Each ImportItemHolder registers a weak
 * reference to itself with that owner when it is created. When the recycler's size changes, the
 * owner recomputes itemWidth and rebinds the live cells. Cell width is the recycler's inner width
 * divided by the item count, but never less than 72dp.
 */
package com.vk.friends.recommendations

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.DimenExtensions
import com.vk.lists.BaseListAdapter
import com.renrero.next.ContactsSyncAdapterService
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.ui.holder.BaseViewHolder
import java.lang.ref.WeakReference
import java.util.LinkedList

class ImportsHolder(fragment: BaseFragment, group: ViewGroup) : BaseViewHolder<Any>(R.layout.friends_recommendations_imports, group) {

    /**
     * The !! makes construction throw if the inflated layout has no R.id.recycler.
     */
    val recycler: RecyclerView = itemView.findViewById(R.id.recycler)!!
    val adapter: ImportsAdapter
    /**
     * This width is shared by all cells and stays 0 until a positive width has been measured. Both
     * the layout listener below and ImportItemHolder.bind write it.
     */
    var itemWidth: Int = 0
    /**
     * Weak references let discarded cells be garbage collected. Entries whose referent is gone are
     * pruned only while a width change is being applied.
     */
    val itemHolders: LinkedList<WeakReference<ImportItemHolder>>

    init {
        this.adapter = ImportsAdapter(fragment, this)
        this.itemHolders = LinkedList()
        this.recycler.layoutManager = LinearLayoutManager(group.context, LinearLayoutManager.HORIZONTAL, false)
        // Example: a recycler 1080 px wide with 24 px padding on each side and 5 items gives (1080
        // - 48) / 5 = 206 px per cell.
        this.recycler.addOnLayoutChangeListener(View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val width = right - left
            // The listener acts only when the width or height really changed, so a layout pass at
            // the same size does not rebind anything.
            if (width != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                val itemWidth = (width - recycler.paddingLeft - recycler.paddingRight) / adapter.size()
                // A zero result keeps the old width. Example: an inner width of 4 px divided by 5
                // items rounds down to 0.
                if (this@ImportsHolder.itemWidth != itemWidth && itemWidth > 0) {
                    this@ImportsHolder.itemWidth = itemWidth
                    // drop holders that were already collected, rebind the rest with the new width
                    val iterator = itemHolders.iterator()
                    while (iterator.hasNext()) {
                        val holder = iterator.next().get()
                        if (holder == null) {
                            iterator.remove()
                        } else {
                            holder.rebind()
                        }
                    }
                }
            }
        })
    }

    /**
     * The bound data is ignored because the list of sources is fixed. Attaching the adapter here
     * is what makes the cells appear.
     */
    override fun bind(data: Any?) {
        this.recycler.adapter = this.adapter
    }

    /**
     * Holds five items built in init, in start-to-end display order. Each item's id is one of the
     * ImportItemHolder action constants that onClick dispatches on.
     */
    class ImportsAdapter(private val fragment: BaseFragment, private val owner: ImportsHolder) : BaseListAdapter<Item, RecyclerView.ViewHolder>() {

        init {
            this.add(Item(Item.Type.UNKNOWN, ImportItemHolder.ACTION_CONTACTS, R.drawable.ic_import_contacts_56, R.string.friends_recommendations_contacts))
            this.add(Item(Item.Type.UNKNOWN, ImportItemHolder.ACTION_OK, R.drawable.ic_import_ok_56, R.string.friends_recommendations_ok))
            this.add(Item(Item.Type.UNKNOWN, ImportItemHolder.ACTION_TWITTER, R.drawable.ic_import_twitter_56, R.string.friends_recommendations_twitter))
            this.add(Item(Item.Type.UNKNOWN, ImportItemHolder.ACTION_GMAIL, R.drawable.ic_import_gmail_56, R.string.friends_recommendations_gmail))
            this.add(Item(Item.Type.UNKNOWN, ImportItemHolder.ACTION_FB, R.drawable.ic_import_facebook_56, R.string.friends_recommendations_fb))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ImportItemHolder).bindItem(this.getItem(position))
        }

        /**
         * viewType is ignored, so every cell is an ImportItemHolder. The cast throws
         * ClassCastException if the fragment is any other BaseFragment.
         */
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val recommendationsFragment = this.fragment as FriendsRecommendationsFragment
            return ImportItemHolder(recommendationsFragment, group, this.owner)
        }
    }

    class ImportItemHolder(private val fragment: FriendsRecommendationsFragment, group: ViewGroup, holder: ImportsHolder) : BaseViewHolder<Any>(R.layout.friends_recommendations_imports_item, group), View.OnClickListener {

        private val icon: ImageView
        private val owner: ImportsHolder
        private val title: TextView

        init {
            this.icon = this.itemView.findViewById(R.id.icon)
            this.title = this.itemView.findViewById(R.id.title)
            this.itemView.setOnClickListener(this)
            this.owner = holder
            // Registration happens once per created holder, not on every bind, so the list grows
            // only as new holders are created.
            this.owner.itemHolders.add(WeakReference(this))
        }

        override fun bind(data: Any?) {
            val item = data as Item
            // Before the recycler has been laid out its width is 0, so this yields 0 and the
            // shared width is left unchanged.
            var itemWidth = (this.owner.recycler.width - this.owner.recycler.paddingLeft - this.owner.recycler.paddingRight) / this.owner.adapter.size()
            if (this.owner.itemWidth != itemWidth && itemWidth > 0) {
                this.owner.itemWidth = itemWidth
            }

            // While no positive width is known, the layout params stay as they were inflated.
            if (this.owner.itemWidth > 0) {
                itemWidth = this.owner.itemWidth
                val resources = this.resources
                // Example: where 72dp is 216 px and the computed width is 206 px, each cell
                // becomes 216 px wide, so five cells overflow and the row scrolls.
                val maxWidth = Math.max(itemWidth, DimenExtensions.dpToPx(resources, 72.0f))
                this.itemView.minimumWidth = Math.max(itemWidth, DimenExtensions.dpToPx(resources, 72.0f))
                val layoutParams = this.itemView.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = maxWidth
                }
            }

            this.icon.setImageResource(item.icon)
            this.title.setText(item.title)
        }

        override fun onClick(view: View) {
            val id = (this.item as Item).id
            if (id == ACTION_CONTACTS) {
                // When contact sync is off, a confirmation dialog is shown and this click does not
                // open the import screen. The positive-button listener receives the fragment.
                if (!ContactsSyncAdapterService.isSyncEnabled()) {
                    TooltipDialog.TooltipBuilder(fragment.activity)
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.suggest_contacts_confirm)
                            .setPositiveButton(R.string.yes, FriendsRecommendationsFragment.ContactsPermissionListener(fragment))
                            .setNegativeButton(R.string.no, FriendsRecommendationsFragment.ContactsCancelListener)
                            .show()
                    return
                }

                // This is reached only when sync is already enabled.
                FriendsImportFragment.FriendsImportBuilder(R.string.friends_recommendations_contacts, FriendsImportFragment.ImportType.CONTACTS).start(fragment.activity)
            } else if (id == ACTION_OK) {
                fragment.loginWithOk()
            } else if (id == ACTION_TWITTER) {
                fragment.loginWithTwitter()
            } else if (id == ACTION_GMAIL) {
                fragment.pickGmailAccount()
            } else if (id == ACTION_FB) {
                fragment.loginWithFacebook()
            }

        }

        companion object {
            /**
             * These values are the item ids set in ImportsAdapter's init, and onClick compares
             * against them.
             */
            val ACTION_CONTACTS = 0
            val ACTION_OK = 1
            val ACTION_TWITTER = 2
            val ACTION_GMAIL = 3
            val ACTION_FB = 4
        }
    }

}
