/*
 * Drives an "also bought" block made of a text view and a photo strip. A Builder fills a private
 * BlockState, and build() hands it to the presenter. bind() then shows the profiles' photos and a
 * sentence naming them, while hide() blanks both views. The text view and photo strip must be set
 * on the Builder before bind() or hide() run, since both read them. The gendered and plural string
 * resources are fixed values set by the Builder, not taken from its arguments.
 */
package com.vk.music.promo

import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import android.view.View
import android.widget.TextView
import com.vk.core.util.ContextUtils
import com.vk.core.view.PhotoStripView
import com.renrero.next.R
import com.renrero.next.UserProfile

class AlsoBoughtPresenter private constructor(private val state: AlsoBoughtPresenter.BlockState) {

    init {
        // Runs once at construction, before any bind, and gives the handler both views. The views
        // are read here only when a handler is set.
        state.clickHandler?.invoke(state.textView, state.imageView)
    }

    @StringRes
    private fun pickString(arr: IntArray, condition: Boolean): Int {
        // Index 0 holds the male variant and index 1 the female one, in the order the Builder
        // setters store them; a true condition (first profile female) picks 1.
        val idx = if (condition) 1 else 0
        return arr[idx]
    }

    /**
     * Returns the shared state so bind can keep using it.
     */
    private fun applyVisibility(visibility: Int): BlockState {
        state.textView.visibility = visibility
        state.imageView.visibility = visibility
        return state
    }

    fun hide() {
        applyVisibility(View.INVISIBLE)
    }

    fun bind(items: List<UserProfile>) {
        // shownCount is 0 from the Builder, so the block is visible for any non-empty list and
        // invisible for an empty one. With no profiles no text branch runs, and the previous text
        // stays.
        val state = applyVisibility(if (items.size > state.shownCount) View.VISIBLE else View.INVISIBLE)
        state.imageView.setImages(items.map { it.photo }, state.spacing)
        val context = state.textView.context
        when {
            items.size > 2 -> {
                // Names only the first profile and counts the rest: for 5 profiles the sentence
                // gets the first full name plus the plural phrase for 4.
                state.textView.text = context.getString(state.titleId, items[0].fullName, ContextUtils.getQuantityString(context, state.pluralLabelId, items.size - 1))
            }
            items.size == 2 -> {
                // Both profiles are named, and the first profile's gender picks the template.
                state.textView.text = context.getString(pickString(state.pluralTitleIds, items[0].female), items[0].fullName, items[1].fullName)
            }
            items.size == 1 -> {
                state.textView.text = context.getString(pickString(state.singularTitleIds, items[0].female), items[0].fullName)
            }
        }
    }

    // The numeric arguments of the setters below are not used; fixed values and resources are applied.
    class Builder {
        private val state = BlockState()

        fun setMaxShown(shown: Int): Builder {
            state.shownCount = 0
            return this
        }

        fun setSpacing(spacing: Int): Builder {
            state.spacing = 3
            return this
        }

        fun setPluralLabel(@StringRes whoId: Int, @PluralsRes pluralLabelId: Int): Builder {
            state.titleId = R.string.music_subscriptipn_also_boght_many_x
            state.pluralLabelId = R.plurals.music_subscriptipn_also_boght_by
            return this
        }

        fun setSingularTitles(@StringRes maleId: Int, @StringRes femaleId: Int): Builder {
            state.singularTitleIds = intArrayOf(R.string.music_subscriptipn_also_boght_single_m, R.string.music_subscriptipn_also_boght_single_f)
            return this
        }

        fun setPluralTitles(@StringRes maleId: Int, @StringRes femaleId: Int): Builder {
            state.pluralTitleIds = intArrayOf(R.string.music_subscriptipn_also_boght_two_m, R.string.music_subscriptipn_also_boght_two_f)
            return this
        }

        fun setTextView(textView: TextView): Builder {
            state.textView = textView
            return this
        }

        fun setPhotoStrip(alsoBought: PhotoStripView): Builder {
            state.imageView = alsoBought
            return this
        }

        fun setClickHandler(clickHandler: ((TextView, PhotoStripView) -> Unit)?): Builder {
            state.clickHandler = clickHandler
            return this
        }

        fun build(): AlsoBoughtPresenter = AlsoBoughtPresenter(state)
    }

    private class BlockState {

        lateinit var textView: TextView
        lateinit var imageView: PhotoStripView

        var clickHandler: ((TextView, PhotoStripView) -> Unit)? = null

        var shownCount: Int = 0
        var spacing: Int = 3

        @StringRes
        var singularTitleIds = intArrayOf(2)
        @StringRes
        var pluralTitleIds = intArrayOf(2)
        @PluralsRes
        var pluralLabelId: Int = 0
        @StringRes
        var titleId: Int = 0
    }

    companion object
}
