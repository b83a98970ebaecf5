/*
 * A compound ConstraintLayout button that inflates its own layout and shows one of three states, a
 * progress bar, an error text, or a title with a price subtitle, as a SubscriptionButtonModel
 * reports them through Callback2. On attach it asks its model to load the price and passes itself
 * as the callback; on detach it drops the model. A click forwards the model's stored subscription
 * to the listener, so nothing is sent until a price has been loaded.
 */
package com.vk.music.subscription.button

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.renrero.next.R
import com.renrero.next.data.Subscription

class BuyMusicSubscriptionButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.BuyMusicSubscriptionButtonStyle
): ConstraintLayout(context, attrs, defStyleAttr), SubscriptionButtonModel.Callback2 {
    private val progressBar: ProgressBar
    private val titleView : TextView
    private val subtitleView: TextView
    private val errorView: TextView
    var model: SubscriptionButtonModel? = null
    var onBuySubscriptionClickedListener: ((Subscription) -> Unit)? = null
    /**
     * Receives the price and the title and subtitle views; when this is null, defaultPriceListener
     * fills them instead.
     */
    var onPriceResolvedListener: ((String, TextView, TextView) -> Unit)? = null
    var onPriceFailedListener: (() -> Unit)? = null
    private val defaultPriceListener: (String, TextView, TextView) -> Unit = { price, titleView, subtitleView ->
        titleView.text = context.getText(R.string.musc_bmsb_title)
        subtitleView.text = context.getString(R.string.music_bmsb_subtitle_template, price)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.music_buy_subscription_layout, this)

        progressBar = findViewById(R.id.bmsb_progress)
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        titleView = findViewById(R.id.bmsb_title)
        subtitleView = findViewById(R.id.bmsb_subtitle)
        errorView = findViewById(R.id.bmsb_error)
        setOnClickListener { model?.subscription?.let { onBuySubscriptionClickedListener?.invoke(it) } }

        with(context.theme.obtainStyledAttributes(attrs, R.styleable.BuyMusicSubscriptionButton, defStyleAttr, 0)) {

            try {
                // Styled attribute index 0 defaults to true, so a model is created unless the
                // style turns it off; index 1 sets the error text color, white by default.
                if(getBoolean(0, true)) model = SubscriptionButtonModel()

                errorView.setTextColor(getColor(1, Color.WHITE))
            } finally {
                recycle()
            }
        }
    }

    /**
     * Makes the given view visible; with gone true every other child is hidden, and with false the
     * others keep their visibility, which lets onPriceLoaded show the subtitle next to the title.
     */
    private fun showOnly(view: View, gone: Boolean) {
        (0 until childCount).forEach {
            val child = getChildAt(it)

            if (child == view) {
                child.visibility = View.VISIBLE
            } else if (gone) {
                child.visibility = View.GONE
            }
        }
    }


    override fun onLoading(){
        isEnabled = false
        showOnly(progressBar, true)
    }

    override fun onUnavailable(code: Int) {
        isEnabled = false
        showOnly(errorView, true)
        // The model sends 1 when the device lacks in-app purchases, 2 for server or restriction
        // refusals and 3 for failed requests, so 3 falls through to the unknown message.
        errorView.setText(when(code) {
            1 -> R.string.music_subscription_unavailable_device
            2 -> R.string.music_subscription_unavailable_region
            else -> R.string.music_subscription_unavailable_unknown
        })
        onPriceFailedListener?.invoke()
    }

    override fun onPriceLoaded(price: String) {
        isEnabled = true
        showOnly(titleView, true)
        showOnly(subtitleView, false)
        (onPriceResolvedListener ?: defaultPriceListener).invoke(price, titleView, subtitleView)
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model?.loadPrice(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model = null
    }
}
