/*
 * Describes one row of profile details, with text, an optional tinted icon, a click action and a
 * copyable value, and binds it to a view holder. The setters only record state; DetailsHolder.bind
 * reads it every time the row is shown and applies text, color, single-line and selectable flags,
 * the icon and the click handlers. A long click works only when copyText is set and opens a
 * TooltipDialog offering Copy, with Open placed first when a click listener exists.
 */
package com.vk.profile.adapter.items.details

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.core.util.ContextUtils
import com.vk.emoji.EmojiManager
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.utils.ClipboardUtils
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.TextFormatter
import com.renrero.next.ui.LinkedTextView
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.views.UsableRecyclerView

class DetailsItem2 : BaseInfoItem() {
    var text: CharSequence? = null
    var clickListener: View.OnClickListener? = null
        private set
    /**
     * 0 means the holder's default subhead gray is used.
     */
    var textColor = 0
    /**
     * 0 means no icon, and the icon view is hidden.
     */
    var iconRes = 0
    /**
     * Int.MIN_VALUE means no explicit tint, and bind then falls back to iconColorRes.
     */
    var iconColor = Int.MIN_VALUE
        private set
    /**
     * Read only while iconColor is Int.MIN_VALUE, and only if greater than 0.
     */
    var iconColorRes = 0
    /**
     * A non-null value enables the long-click dialog and becomes its title.
     */
    var copyText: String? = null
        private set
    var isEmoji = false
        private set
    var isSelectable = false
        private set
    var isSingleLine = false
        private set

    override fun createHolder(parent: ViewGroup): BaseViewHolder<out BaseInfoItem> {
        return DetailsHolder(parent)
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setCopyText(copyText: String) {
        this.copyText = copyText
    }

    fun enableEmoji(enable: Boolean) {
        this.isEmoji = enable
    }

    fun setSelectable(selectable: Boolean) {
        this.isSelectable = selectable
    }

    fun enableSingleLine(flag: Boolean) {
        isSingleLine = flag
    }

    override fun getLayoutType(): Int {
        return -1
    }

    class DetailsHolder(parent: ViewGroup) : BaseViewHolder<BaseInfoItem>(R.layout.item_details_info, parent), UsableRecyclerView.DisableableClickable {
        private val textView: LinkedTextView = itemView.findViewById(R.id.text)
        private val iconView: ImageView = itemView.findViewById(R.id.icon)
        private val defaultTextColor = ContextUtils.getColor(itemView.context, R.color.subhead_gray)

        init {
            // Sets the color used to highlight selected text in this row.
            this.textView.setHighlightColor(ContextUtils.getColor(itemView.context, R.color.header_blue_opacity40))
        }

        override fun bind(item: BaseInfoItem) {
            val item2 = item as DetailsItem2
            if (item2.isEmoji) {
                // Emoji rows pass the text through TextFormatter.format and then emoji
                // replacement; other rows show the text as set.
                textView.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(item2.text))
            } else {
                textView.text = item2.text
            }

            // Holders are reused, so every property is set on each bind, defaults included, and a
            // previous row's color, flags or icon cannot carry over.
            if (item2.textColor != 0) {
                textView.setTextColor(item2.textColor)
            } else {
                textView.setTextColor(defaultTextColor)
            }
            textView.setSingleLine(item2.isSingleLine)
            textView.setTextIsSelectable(item2.isSelectable)
            var iconDrawable: Drawable? = null
            if (item2.iconRes != 0) {
                iconDrawable = ContextUtils.getDrawable(itemView.context, item2.iconRes)
            }
            if (iconDrawable != null) {
                var iconColor = item2.iconColor
                // For example, iconColor Int.MIN_VALUE with a positive iconColorRes tints the icon
                // with that resource's color; with iconColorRes 0 the tint is skipped and the
                // drawable keeps its own colors.
                if (iconColor == Int.MIN_VALUE && item2.iconColorRes > 0) {
                    iconColor = ContextUtils.getColor(itemView.context, item2.iconColorRes)
                }
                if (iconColor != Int.MIN_VALUE) {
                    iconDrawable.setTint(iconColor)
                }
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable(iconDrawable)
            } else {
                iconView.visibility = View.GONE
            }

            itemView.setOnClickListener(item2.clickListener)

            if (item2.copyText != null) {
                // Attached only when there is text to copy; isLongClickable below is reset on
                // every bind and decides whether a long press fires.
                itemView.setOnLongClickListener(DetailsLongClickListener(this, item2))
            }
            // setOnClickListener marks the view clickable even for a null listener, so
            // clickability is set again here from whether a listener exists.
            itemView.isClickable = item2.clickListener != null
            itemView.isLongClickable = item2.copyText != null
        }

        // Clicks are handled by the item view's own listener.
        override fun onClick() {}

        override fun isEnabled(): Boolean {
            // The row counts as enabled for the list's click handling only when it has a click
            // listener.
            return (item as DetailsItem2).clickListener != null
        }

        internal class DetailsLongClickListener(private val holder: DetailsHolder, private val item: DetailsItem2) : View.OnLongClickListener {

            override fun onLongClick(v: View): Boolean {
                val hasClickListener = item.clickListener != null
                // With a click listener, index 0 is Open and index 1 is Copy; without one, the
                // single entry at index 0 is Copy.
                val items = if (hasClickListener) {
                    arrayOf<CharSequence>(holder.itemView.context.getString(R.string.open), holder.itemView.context.getString(R.string.copy))
                } else {
                    arrayOf<CharSequence>(holder.itemView.context.getString(R.string.copy))
                }
                val context = holder.itemView.context
                TooltipDialog.TooltipBuilder(context)
                        .setTitle(item.copyText)
                        .setItems(items) { di, i ->
                            if (hasClickListener) {
                                when (i) {
                                    0 -> item.clickListener?.onClick(holder.itemView)
                                    1 -> ClipboardUtils.copy(context, item.copyText!!)
                                }
                            } else {
                                // Without a click listener the only entry is Copy, so the index is
                                // not checked.
                                ClipboardUtils.copy(context, item.copyText!!)
                            }
                        }
                        .show()
                // Returning true consumes the long press, so no ordinary click follows it.
                return true
            }
        }
    }
}
