/*
 * Shows an enlarged sticker on a translucent overlay, with a spinner while its image or animation
 * loads, and a bottom menu for sending the sticker or toggling it as a favorite. bind chooses
 * between the animation view and the image view, and skips reloading when the URL matches
 * currentKey. bind also sets the favorites button's label and visibility. The menu rests
 * translated below the bottom edge: showMenu slides it up, and positionMenu pushes it back down. A
 * showMenu call made before a usable sticker is bound is recorded in pendingMenuShow and replayed
 * by a later bind.
 */
package com.vk.stickers

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.TapFeedback
import com.vk.dto.stickers.StickerItem
import com.vk.imageloader.OnLoadCallback
import com.vk.stickers.views.VKStickerCachedImageView
import com.vk.stickers.views.animation.OnLoadAnimationCallback
import com.vk.stickers.views.animation.VKAnimationView
import com.renrero.next.stickers.StickersMod

/**
 * defStyleAttr is ignored and the superclass always gets 0; a null context falls back to the
 * application context.
 */
class StickerPreviewView private constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context ?: AppContextHolder.context, attrs, 0) {
    private lateinit var imageView: VKStickerCachedImageView

    private lateinit var animationView: VKAnimationView

    private lateinit var progressBar: ProgressBar

    private lateinit var favoritesButton: TextView

    private lateinit var menuLayout: LinearLayout

    private var menuListener: StickerMenuListener? = null
    fun setMenuListener(menuListener: StickerMenuListener?) {
        this.menuListener = menuListener
    }

    interface StickerMenuListener {
        fun onSendSticker(stickerId: Int)

        fun onFavoriteToggled(sticker: StickerItem)

        fun onPreviewClicked()
    }

    private val interpolator = AccelerateDecelerateInterpolator()

    private var stickerItem: StickerItem? = null

    /**
     * URL of the animation or image last loaded, compared in bind so the same sticker does not
     * restart its load.
     */
    private var currentKey: String? = null

    /**
     * True while the menu counts as shown; preview clicks reach the listener only then.
     */
    private var menuShown = false

    private var favoritesAvailable = false

    private var pulseAnimator: ObjectAnimator? = null

    /**
     * Set when showMenu could not run yet; bind calls showMenu once an allowed sticker with
     * favorites available arrives.
     */
    private var pendingMenuShow = false

    constructor(context: Context?) : this(context, null)

    // Attributes are ignored here, as in the original view.
    private constructor(context: Context?, attrs: AttributeSet?) : this(context, null, 0)

    init {
        val viewContext: Context = context ?: AppContextHolder.context
        isFocusable = false
        isFocusableInTouchMode = false
        setBackgroundColor(0x77FFFFFF)

        imageView = VKStickerCachedImageView(viewContext)
        imageView.hierarchy
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        progressBar = ProgressBar(viewContext)
        // Before Lollipop the spinner gets a drawable instead, since indeterminate tint lists need
        // API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.indeterminateDrawable = ContextCompat.getDrawable(viewContext, R.drawable.progress_light)
        } else {
            progressBar.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(viewContext, R.color.white))
            progressBar.indeterminateTintMode = PorterDuff.Mode.SRC_IN
        }
        animationView = VKAnimationView(viewContext)

        // Children are drawn in the order they are added, so the menu, added last, sits above both
        // sticker views.
        addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(imageView, FrameLayout.LayoutParams(StickerConfig.PREVIEW_VIEW_SIZE, StickerConfig.PREVIEW_VIEW_SIZE, Gravity.CENTER))
        addView(animationView, FrameLayout.LayoutParams(StickerConfig.PREVIEW_VIEW_SIZE, StickerConfig.PREVIEW_VIEW_SIZE, Gravity.CENTER))

        menuLayout = LayoutInflater.from(viewContext).inflate(R.layout.stickers_longtap_menu, this, false) as LinearLayout
        // Runs while favoritesButton is still uninitialized, which is why positionMenu checks
        // isInitialized before reading it.
        positionMenu()
        // Sending needs both a listener and a bound sticker; otherwise the tap is ignored.
        menuLayout.findViewById<TextView>(R.id.send_button)!!
                .setOnClickListener {
                    val nonNullMenuListener = menuListener ?: return@setOnClickListener
                    val stickerItem = this.stickerItem ?: return@setOnClickListener
                    nonNullMenuListener.onSendSticker(stickerItem.id)
                }
        favoritesButton = menuLayout.findViewById(R.id.favorites_button)
        favoritesButton.setOnClickListener {
            val nonNullMenuListener = menuListener ?: return@setOnClickListener
            val stickerItem = this.stickerItem ?: return@setOnClickListener
            nonNullMenuListener.onFavoriteToggled(stickerItem)
        }
        addView(menuLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))

        setOnClickListener {
            if (menuShown) {
                val nonNullMenuListener = menuListener ?: return@setOnClickListener
                nonNullMenuListener.onPreviewClicked()
            }
        }
    }

    /**
     * Cancels any running pulse and resets the image's scale, then pulses the given view from 1 to
     * 1.08 and back over 200 ms, so quick successive loads do not stack scales.
     */
    private fun animateTap(view: View) {
        if (pulseAnimator != null) {
            pulseAnimator?.cancel()
        }
        imageView.scaleX = 1f
        imageView.scaleY = 1f
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f))
        pulseAnimator?.setDuration(200)
        pulseAnimator?.start()
    }

    private fun positionMenu() {
        // Hides the menu below the bottom edge; extra room is added when the favorites button is gone.
        val offset = if (::favoritesButton.isInitialized && favoritesButton.visibility == View.GONE) Screen.dp(48) else 0

        // Before the first layout the height is 0, so a one-shot pre-draw listener sets the
        // translation once the menu is measured; offset is taken at call time.
        if (menuLayout.height > 0) {
            menuLayout.translationY = menuLayout.height.toFloat() + offset.toFloat()
        } else {
            menuLayout.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    menuLayout.getViewTreeObserver().removeOnPreDrawListener(this)
                    menuLayout.translationY = menuLayout.height.toFloat() + offset.toFloat()
                    return true
                }
            })
        }

        // menuShown is cleared at once, even while the translation still waits for the pre-draw
        // listener.
        menuShown = false
    }

    private fun showLoading() {
        progressBar.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        animationView.visibility = View.GONE
    }

    fun showMenu() {
        val sticker = this.stickerItem
        // Without an allowed sticker and available favorites, the request is only remembered.
        if (sticker == null || !sticker.isAllowed || !favoritesAvailable) {
            pendingMenuShow = true
            return
        }
        menuLayout.animate()
                .setInterpolator(interpolator)
                .setDuration(200)
                .translationY(Screen.dp(8).toFloat())
        // Tap feedback fires only on the change from hidden to shown, not on repeated calls.
        if (!menuShown) {
            TapFeedback.perform()
        }
        menuShown = true
        pendingMenuShow = false
    }

    fun bind(item: StickerItem, isFavorite: Boolean, favoritesAvailable: Boolean) {
        stickerItem = item
        this.favoritesAvailable = favoritesAvailable
        // Animated stickers keep the spinner until onLoaded, then reveal the animation and pulse
        // it; the !! throws if animationUrl is null.
        if (item.hasAnimation) {
            val newKey = item.animationUrl!!
            val stickerId = item.id
            if (newKey != currentKey) {
                currentKey = newKey
                showLoading()
                animationView.setOnLoadAnimationCallback(object : OnLoadAnimationCallback {
                    override fun onLoaded() {
                        progressBar.visibility = View.GONE
                        animationView.visibility = View.VISIBLE
                        animateTap(animationView)
                    }
                })
                animationView.loadAnimation(newKey, true, stickerId)
            }
        } else {
            val newImage = item.getImageUrl(StickerConfig.PREVIEW_IMAGE_SIZE)!!
            if (newImage != currentKey) {
                currentKey = newImage
                showLoading()
                // The image becomes visible again right after showLoading hid it. Only the spinner
                // waits for onLoaded.
                imageView.visibility = View.VISIBLE
                imageView.setOnLoadCallback(object : OnLoadCallback {
                    override fun onLoadStart() {
                    }

                    override fun onLoaded(w: Int, h: Int) {
                        progressBar.visibility = View.GONE
                        animateTap(imageView)
                    }
                })
                imageView.load(currentKey)
                // StickersMod.loadIfSova gets the same view and URL after the regular load.
                StickersMod.loadIfSova(imageView, currentKey)
            }
        }
        if (isFavorite) {
            favoritesButton.setText(R.string.stickers_remove_from_favorites)
        } else {
            favoritesButton.setText(R.string.stickers_add_to_favorites)
        }
        // The button stays visible for a sticker already in favorites even when favorites are
        // unavailable, so the sticker can still be removed.
        favoritesButton.visibility = if (favoritesAvailable || isFavorite) View.VISIBLE else View.GONE
        // For a sticker that is not allowed, the menu slides away but menuShown stays true.
        // Preview clicks still reach the listener, a later showMenu skips tap feedback, and
        // pendingMenuShow makes the next allowed bind bring the menu back.
        if (!item.isAllowed && menuShown) {
            positionMenu()
            menuShown = true
            pendingMenuShow = true
        }
        // Replays a deferred showMenu, whether requested earlier or set just above.
        if (pendingMenuShow && item.isAllowed && favoritesAvailable) {
            showMenu()
        }
    }

    /**
     * Can be true while the menu is pushed off screen after a sticker that is not allowed was
     * bound.
     */
    fun isMenuShown(): Boolean {
        return menuShown
    }

    /**
     * Hides the menu and clears menuShown, but leaves pendingMenuShow as it is.
     */
    fun repositionMenu() {
        positionMenu()
    }

    companion object
}
