/*
 * Wires one promo item view. When the layout has a photo strip, it builds an also-bought presenter
 * and exposes it through binder. It then hooks up the buy-subscription button, the info button,
 * the close button and the title logo. The info button opens the info URL of the subscription in
 * the button's model. Its visibility follows whether that URL exists once the price resolves or
 * fails. Every view lookup tolerates null, so the same holder serves layouts that lack some of
 * these views.
 */
package com.vk.music.promo

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.vk.core.view.PhotoStripView
import com.vk.common.links.LinkHandler
import com.vk.music.subscription.button.BuyMusicSubscriptionButton
import com.vk.music.utils.TextViewUtils
import com.renrero.next.R
import com.renrero.next.data.Subscription

class PromoViewHolder(view: View, onBuySubscription: (Subscription) -> Unit, listener: View.OnClickListener) : RecyclerView.ViewHolder(view) {
    /**
     * Stays null when the layout has no photo strip, so callers must treat a missing binder as
     * nothing to bind.
     */
    var binder: AlsoBoughtPresenter? = null
        private set
    init {
        view.findViewById<PhotoStripView>(R.id.music_promo_paid_also_image)?.let { photoStrip ->
            photoStrip.setOverlapOffset(0.8f)
            photoStrip.setPadding(me.brasavel.appkit.c.ViewHelper.dp(2f))
            val alsoText = view.findViewById<TextView>(R.id.music_promo_paid_also_text)
            // Shows at most three faces with no spacing, and a click hides both the strip and its
            // text through HideStripAction.
            binder = AlsoBoughtPresenter.Builder()
                    .setPhotoStrip(photoStrip)
                    .setTextView(alsoText)
                    .setMaxShown(3)
                    .setSpacing(0)
                    .setClickHandler(HideStripAction)
                    .setPluralLabel(R.string.music_subscriptipn_also_boght_many_x, R.plurals.music_subscriptipn_also_boght_by)
                    .setSingularTitles(R.string.music_subscriptipn_also_boght_single_m, R.string.music_subscriptipn_also_boght_single_f)
                    .setPluralTitles(R.string.music_subscriptipn_also_boght_two_m, R.string.music_subscriptipn_also_boght_two_f)
                    .build()
        }
        val button = view.findViewById<BuyMusicSubscriptionButton>(R.id.music_promo_paid_btn)
        val infoBtn = view.findViewById<View>(R.id.music_promo_paid_info)
        infoBtn?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                        button?.model?.subscription?.infoUrl?.let {
                            LinkHandler.open(v.context, it)
                        }
                    }
                })
        // Once a price is known, the title carries it, the subtitle is dropped and the info button
        // appears only if an info URL exists.
        button?.onPriceResolvedListener = { price, btnTitle, subtitle ->
            btnTitle.text = btnTitle.context.getString(R.string.music_promo_paid_plan_btn_title, price)
            subtitle.visibility = View.GONE
            infoBtn?.visibility = button.model?.subscription?.infoUrl?.let { View.VISIBLE } ?: View.GONE

        }
        // On failure only the info button is updated, using the same URL check as the success
        // path.
        button?.onPriceFailedListener = {
            infoBtn?.visibility = button.model?.subscription?.infoUrl?.let { View.VISIBLE } ?: View.GONE
        }
        button?.onBuySubscriptionClickedListener = onBuySubscription
        view.findViewById<View>(R.id.close_btn)?.setOnClickListener(listener)
        view.findViewById<TextView>(R.id.music_promo_paid_title_3)?.let {
            TextViewUtils.appendDrawable(it, R.drawable.ic_music_promo_boom_logo)
        }
    }

}
