/*
 * Shows a list of money cards from a cards result, marks one of them as selected and ends the list
 * with an add-card row. The result and an optional add-card URL come in as arguments written by
 * Builder; buildItems turns them into list items, and Adapter makes a card holder or an add-card
 * holder for each one. Tapping a card goes through selectCard, which changes the selected id,
 * rebuilds the items and sets the activity result. A RESULT_OK in onActivityResult fetches the
 * cards again and does the same, adding a card-added flag. The spacing decoration reads the same
 * items list, so each rebuild is followed by adapter.setItems(items).
 */
package com.renrero.next.fragments.money

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.api.money.MoneyGetCards
import com.vk.common.list.ListItem
import com.vk.core.checkbox.TintedDrawable
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Screen
import com.renrero.next.utils.L.logError
import com.vk.dto.money.MoneyCard
import com.vk.dto.money.MoneyGetCardsResult
import com.vk.extensions.find
import com.vk.lists.BaseListAdapter
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.host.NavigationHost
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.recyclerview.SpanSizeLookup

class MoneySelectCardFragment : BaseFragment(), NavigationHost {
    private lateinit var cardInfo: MoneyGetCardsResult
    /**
     * Set once a RESULT_OK comes back and never cleared, so every later result carries the
     * CARD_WAS_ADDED extra.
     */
    private var cardWasAdded = false
    /**
     * May be null; the add-card row then does nothing when tapped.
     */
    private var addCardUrl: String? = null

    private val items = mutableListOf<ListItem>()
    private val adapter = Adapter()

    class CardItem(val card: MoneyCard, val selected: Boolean) : ListItem() {
        override fun getViewType(): Int {
            return 0
        }
    }

    class AddCardItem : ListItem() {
        override fun getViewType(): Int {
            return 1
        }
    }

    /**
     * Also gives span sizes, which the divider decoration in onCreateView reads to choose spacing.
     */
    inner class Adapter : BaseListAdapter<ListItem, RecyclerView.ViewHolder>(), SpanSizeLookup {
        override fun getSpanSize(position: Int): Int {
            // buildItems always puts the add-card row last, so itemCount - 2 is the last card.
            // With 3 cards plus the add row, itemCount is 4: positions 0 and 1 get 1, position 2
            // gets 4, and position 3 gets 2. The type check comes first. With no cards, itemCount
            // - 2 is -1, so no row gets 4.
            return when {
                getItemViewType(position) == 1 -> 2
                position == itemCount - 2 -> 4
                else -> 1
            }
        }

        override fun getItemViewType(position: Int): Int {
            return getItems()[position].getViewType()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as BaseViewHolder<*>
            // The add-card holder has nothing to bind, so only card holders get data.
            if (viewHolder is CardViewHolder) {
                viewHolder.bindItem(getItems()[position] as CardItem)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> CardViewHolder(parent)
                else -> AddCardViewHolder(parent)
            }
        }
    }

    inner class CardViewHolder(parent: ViewGroup) : BaseViewHolder<CardItem>(R.layout.list_money_card_item, parent), View.OnClickListener {
        private val titleView: TextView = itemView.find(R.id.title) as TextView

        private val doneIcon: Drawable
        /**
         * Fails with an exception if the holder is created while the fragment has no activity.
         */
        private val accentColor: Int = ContextCompat.getColor(this@MoneySelectCardFragment.activity!!, R.color.accent_blue)

        init {
            doneIcon = TintedDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done_24)!!, accentColor)

            itemView.setOnClickListener(this)

            // setCompoundDrawables draws a drawable at its own bounds, so without this line the
            // check icon would have an empty size.
            doneIcon.bounds = Rect(0, 0, doneIcon.intrinsicWidth, doneIcon.intrinsicHeight)
        }

        override fun bind(item: CardItem?) {
            val cardInfo = item as CardItem?
            val card = cardInfo?.card
            titleView.text = card?.title

            // Holders are reused, so the icon is cleared explicitly for rows that are not
            // selected.
            if (cardInfo?.selected == true) {
                titleView.setCompoundDrawables(null, null, doneIcon, null)
            } else {
                titleView.setCompoundDrawables(null, null, null, null)
            }
        }

        override fun onClick(view: View?) {
            // Clicks before any item is bound are ignored.
            val item = item ?: return
            selectCard(this@MoneySelectCardFragment, (item as CardItem).card)
        }
    }

    inner class AddCardViewHolder(parent: ViewGroup) : BaseViewHolder<AddCardItem>(R.layout.list_money_add_card_item, parent), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: AddCardItem?) {
        }

        override fun onClick(view: View?) {
            openAddCardUrl(this@MoneySelectCardFragment)
        }
    }

    /**
     * The argument keys here must match the keys onCreate reads.
     */
    class Builder : NavigationBuilder(MoneySelectCardFragment::class.java) {
        init {
            withTheme(R.style.WhiteTheme)
        }

        fun withCardInfo(result: MoneyGetCardsResult): Builder {
            args.putParcelable("ExtraCardInfo", result)
            return this
        }

        fun withAddCardUrl(url: String?): Builder {
            args.putString("ExtraAddCardUrl", url)
            return this
        }
    }

    /**
     * Each card becomes one CardItem. Any card whose id equals selectedId is marked, so duplicate
     * ids would give several check marks. The add-card row is always appended last.
     */
    private fun buildItems() {
        items.clear()

        // Without a selected card the first card counts as selected
        val selectedId = when {
            // Example: selectedCard is null and the cards have ids 5 and 7, so selectedId is 5 and
            // only the first row shows the check. If the list is empty, selectedCardId is used,
            // and the list holds only the add-card row.
            cardInfo.selectedCard == null && cardInfo.cards.isNotEmpty() -> cardInfo.cards[0].id
            else -> cardInfo.selectedCardId
        }

        for (card in cardInfo.cards) {
            items.add(CardItem(card, card.id == selectedId))
        }

        items.add(AddCardItem())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both force-unwraps throw if the fragment was not built with Builder.withCardInfo.
        cardInfo = arguments!!.getParcelable<MoneyGetCardsResult>("ExtraCardInfo")!!
        addCardUrl = arguments!!.getString("ExtraAddCardUrl")

        buildItems()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only resultCode is checked; requestCode and data are ignored.
        when {
            resultCode == Activity.RESULT_OK -> {
                // The flag is set before the fetch, so the result sent after the reload already
                // includes CARD_WAS_ADDED.
                cardWasAdded = true
                addOnDestroy(MoneyGetCards().toUiObservable()
                        .subscribe({
                            // Order matters: items are rebuilt from the new info before the result
                            // is sent and the adapter is refreshed. On error the old list and
                            // result stay as they are.
                            cardInfo = it
                            buildItems()
                            returnResult()
                            adapter.setItems(items)
                        }, {
                            logError()
                        }))
            }
        }
    }

    /**
     * Called after each selection change or reload, so the activity result always holds the most
     * recent cardInfo. If the fragment is detached, nothing is set.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("SelectCardResult", this@MoneySelectCardFragment.cardInfo as Parcelable)
        if (cardWasAdded) {
            intent.putExtra("CARD_WAS_ADDED", true)
        }
        activity?.setResult(Activity.RESULT_OK, intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_toolbar_recycler, container, false)

        // The root's shadow view is swapped for the light shadow. The removal only happens when
        // the inflated root is a ViewGroup.
        val oldShadow = view.findViewById<View>(R.id.shadow)
        if (view is ViewGroup) {
            view.removeView(oldShadow)
        }
        view.findViewById<View>(R.id.shadow_light)!!.visibility = View.VISIBLE

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.navigationIcon = TintedDrawable(ViewUtils.getDrawable(context!!, R.drawable.ic_cancel_24), ContextCompat.getColor(context!!, R.color.caption_gray))
        toolbar.title = getString(R.string.money_transfer_select_card)
        toolbar.setNavigationOnClickListener {
            com.renrero.next.helpers.FragmentHelper.goBack(this)
        }

        val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        // The adapter is filled here because buildItems already ran in onCreate.
        this.adapter.setItems(items)

        val isAlbum = Screen.isLandscape(context!!)

        val sectionSpacing = me.brasavel.appkit.c.ViewHelper.dp(4f)
        val itemSpacing = me.brasavel.appkit.c.ViewHelper.dp(8f)

        val offset = me.brasavel.appkit.c.ViewHelper.dp(2f)
        val padding = me.brasavel.appkit.c.ViewHelper.dp(3f)
        // The third argument is true only in portrait.
        val decoration = object : DividerItemDecoration(recyclerView, adapter as SpanSizeLookup, !isAlbum) {
            override fun adjustOffsets(outRect: Rect, itemPosition: Int) {
                super.adjustOffsets(outRect, itemPosition)
                // Uses the fragment's items list by position; this is correct only while it
                // matches what the adapter was last given.
                val item = items[itemPosition]
                when {
                    item.getViewType() == 1 -> {
                        outRect.top += sectionSpacing
                        outRect.bottom += sectionSpacing
                    }
                    (adapter.getSpanSize(itemPosition) and 4) == 4 -> {
                        outRect.bottom += itemSpacing
                        if (itemPosition == 0) {
                            outRect.top += itemSpacing
                        }
                    }
                    // The first card, when it is not also the last, gets only top spacing.
                    item.getViewType() == 0 && itemPosition == 0 -> {
                        outRect.top += itemSpacing
                    }
                }
            }
        }
        decoration.setOffsets(offset, padding, 0, 0)
        recyclerView.addItemDecoration(decoration)

        return view
    }

    companion object {
        private fun openAddCardUrl(fragment: MoneySelectCardFragment) {
            // With no URL, the tap is silently ignored.
            val url = fragment.addCardUrl ?: return
            MoneyHelper.openUrl(fragment, url)
        }

        private fun selectCard(fragment: MoneySelectCardFragment, card: MoneyCard) {
            // Tapping the card that is already selected does nothing, and no result is set.
            if (fragment.cardInfo.selectedCardId != card.id) {
                // Only the selected id changes in the copy; the rows are then rebuilt from it, the
                // result is reported and the adapter is refreshed.
                fragment.cardInfo = fragment.cardInfo.copy(selectedCardId = card.id)
                fragment.buildItems()
                fragment.returnResult()
                fragment.adapter.setItems(fragment.items)
            }
        }
    }
}
