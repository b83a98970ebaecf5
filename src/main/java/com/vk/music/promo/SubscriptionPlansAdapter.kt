/*
 * Adapter with exactly two fixed rows: position 0 inflates the free promo layout and position 1
 * the paid one, both as PromoViewHolder. Positions double as view types and stable ids. setItems
 * stores the also-bought profiles and refreshes only row 1. Binding that row shows the profiles,
 * or hides the strip when none were set.
 */
package com.vk.music.promo

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.data.Subscription

class SubscriptionPlansAdapter(private val subscriptionClickListener: (Subscription) -> Unit, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<UserProfile>? = null

    init {

        setHasStableIds(true)
    }

    fun setItems(items: List<UserProfile>) {
        this.items = items
        notifyItemChanged(1)
    }

    override fun getItemCount() = 2

    override fun getItemId(position: Int) = position.toLong()

    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PromoViewHolder
        // Row 0 has no also-bought section, so binding is skipped there.
        if (position > 0) {
            items?.let { holder.binder?.bind(it) } ?: holder.binder?.hide()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val promoId = when (viewType) {
            0 -> R.layout.music_promo_item_free
            else -> R.layout.music_promo_item_paid
        }
        val root = LayoutInflater.from(parent.context).inflate(promoId, parent, false)
        return PromoViewHolder(root, subscriptionClickListener, clickListener)
    }

}
