/*
 * Binds the header row of a sticker pack in the keyboard list, showing its title, subtitle and one
 * of three states: an added marker, an error view, or a price button that is either active or
 * disabled. The constructor inflates the layout, styles the progress bar and wires the button to
 * the listener. setItem must be called with a non-null item before the button is tapped, because
 * the click reads the stored item. Each non-null setItem call sets the visibility of every state
 * view, so a recycled holder keeps nothing from its previous pack.
 */
package com.vk.stickers.holders

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.core.drawable.ProgressDrawable
import com.vk.core.util.AppContextHolder
import com.vk.extensions.setClickActionSafe
import com.vk.stickers.StickerResources
import com.vk.stickers.bridge.StickerFeatures
import com.vk.stickers.listeners.KeyboardListener
import com.vk.stickers.items.StickerBuyRecyclerItem
import com.renrero.next.api.models.PaymentType

class StickerHeaderHolder(context: Context?, keyboardListener: KeyboardListener?) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(StickerResources.Layout.sticker_keyboard_header, null)) {

    private val titleView: TextView = itemView.findViewById(StickerResources.Id.title)
    private val subtitleView: TextView = itemView.findViewById(StickerResources.Id.subtitle)
    private val stickerButton: TextView = itemView.findViewById(StickerResources.Id.sticker_button)
    private val okView: View = itemView.findViewById(StickerResources.Id.sticker_ok)
    private val progressView: ProgressBar = itemView.findViewById(StickerResources.Id.sticker_progress)
    private val errorView: View = itemView.findViewById(StickerResources.Id.sticker_error)
    /**
     * Last item passed to setItem, read by the button click; it stays null until the first call.
     */
    private var item: StickerBuyRecyclerItem? = null

    init {
        val drawable = ProgressDrawable(false)
        // A null context falls back to the application context for the colour lookup only.
        drawable.setColor(0, ContextCompat.getColor(context ?: AppContextHolder.context, StickerResources.Color.header_blue))
        drawable.setStrokeWidth(2f)
        drawable.setRoundedCaps(false)
        drawable.setAnimated(false)
        progressView.progressDrawable = drawable
        stickerButton.setClickActionSafe {
            // A tap before a non-null item is bound throws rather than being ignored.
            val current = item ?: throw UninitializedPropertyAccessException("lateinit property item has not been initialized")
            keyboardListener?.onPackButtonClick(current.pack)
        }
    }

    fun setItem(buyItem: StickerBuyRecyclerItem?) {
        this.item = buyItem
        // A null item clears the stored item but leaves the views showing whatever they showed
        // before.
        if (buyItem == null) return
        // A non-null item must carry a pack, or this throws.
        val stock = buyItem.pack!!
        titleView.text = stock.title
        subtitleView.text = stock.subtitle
        // For a usable pack the button becomes INVISIBLE rather than GONE, so it keeps its space.
        // The added text is set only when the ok view happens to be a TextView.
        if (stock.canBeUsed()) {
            stickerButton.visibility = View.INVISIBLE
            progressView.visibility = View.GONE
            okView.visibility = View.VISIBLE
            if (okView is TextView) {
                okView.setText(StickerResources.StringRes.sticker_added)
            }
            errorView.visibility = View.GONE
            return
        }
        okView.visibility = View.GONE
        progressView.visibility = View.GONE
        stickerButton.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        // An error hides the button entirely, so the price logic below is skipped.
        if (stock.hasError()) {
            stickerButton.visibility = View.GONE
            errorView.visibility = View.VISIBLE
            return
        }
        // The button is active only if the pack is available and it is either not an Inapp payment
        // or inapp payments are not disabled. For example, an available Inapp pack with inapp
        // payments disabled shows the unavailable text.
        if ((stock.paymentType != PaymentType.Inapp || !StickerFeatures.instance().payments().isInappDisabled()) &&
                stock.isAvailable) {
            stickerButton.text =
                    if (stock.isFree) stickerButton.context.getString(StickerResources.StringRes.price_free)
                    else stock.priceStr
            stickerButton.isEnabled = true
            // An alpha of 255 restores full opacity, undoing the 128 that a recycled holder may
            // have set for a previous unavailable pack.
            if (null != stickerButton.background) {
                val background = stickerButton.background
                background.alpha = 255
            }
        } else {
            stickerButton.setText(StickerResources.StringRes.unavailable)
            stickerButton.isEnabled = false
            if (null != stickerButton.background) {
                val background = stickerButton.background
                // 128 of 255 draws the disabled button's background at about half opacity.
                background.alpha = 128
            }
        }
    }
}
