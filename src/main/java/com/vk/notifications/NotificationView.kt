/*
 * Renders one notification row as a custom ViewGroup: images on the left and right, title, body,
 * attachments and footer text in the middle, and either a completed-action line or up to five
 * action buttons below. Assigning item binds every child, toggles visibility and calls
 * requestLayout, after which onMeasure and onLayout walk the visible children in the same order
 * through a NotificationSpacing helper, so the heights added while measuring match the positions
 * used while laying out. The companion object holds the text-formatting, caching and image-URL
 * helpers that bind the data, and they are also reachable from outside through formatter. Clicks
 * are routed to NotificationActionHandler and each one is logged with a region name through
 * logClick.
 */
package com.vk.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.ui.Font
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ListDialogs
import com.vk.core.util.Screen
import com.vk.dto.notifications.NotificationEntity
import com.vk.dto.notifications.NotificationItem
import com.vk.emoji.EmojiManager
import com.vk.extensions.setClickActionSafe
import com.vk.extensions.setLongClickAction
import com.vk.imageloader.ImageLoader
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView
import com.vk.notifications.settings.CategorySettingsFragment
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.TimeUtils
import com.renrero.next.data.Analytics
import com.renrero.next.mods.DarkMod
import com.renrero.next.ui.LinkedTextView
import kotlin.math.max

/**
 * The view is only ever built in code with a TrackActionsModel container, so it has no
 * XML-inflation constructor. The container is passed through to NotificationActionHandler on every
 * click.
 */
@SuppressLint("ViewConstructor")
class NotificationView(
        private val container: TrackActionsModel,
        context: Context
) : ViewGroup(context) {

    /**
     * All sizes are read once from dimension resources and truncated to whole pixels. onMeasure
     * and onLayout both do their placement arithmetic with these fields.
     */
    private val mainItemSize: Int = resources.getDimension(R.dimen.not_main_item_size).toInt()
    private val iconSize: Int = resources.getDimension(R.dimen.not_icon_size).toInt()
    private val iconBorder: Int = resources.getDimension(R.dimen.not_icon_border).toInt()
    private val attachmentSize: Int = resources.getDimension(R.dimen.not_attachment_size).toInt()
    private val buttonsHeight: Int = resources.getDimension(R.dimen.not_buttons_height).toInt()
    private val actionCompletedHeight: Int = resources.getDimension(R.dimen.not_action_completed_height).toInt()
    private val actionCompletedIconHeight: Int = resources.getDimension(R.dimen.not_action_completed_icon_height).toInt()
    /**
     * Reads the same dimension as mainItemSize, so the left and right images are sized alike.
     */
    private val additionalItemSize: Int = resources.getDimension(R.dimen.not_main_item_size).toInt()
    private val standardListItemPadding: Int = resources.getDimension(R.dimen.standard_list_item_padding).toInt()
    private val imageVerMargin: Int = resources.getDimension(R.dimen.not_image_ver_margin).toInt()
    private val contentVerMargin: Int = resources.getDimension(R.dimen.not_content_ver_margin).toInt()
    private val contentImageHorMargin: Int = resources.getDimension(R.dimen.not_content_image_hor_margin).toInt()
    private val buttonsPadding: Int = resources.getDimension(R.dimen.not_buttons_padding).toInt()
    private val actionCompletedPadding = resources.getDimension(R.dimen.not_action_completed_padding).toInt()
    private val attachmentPadding = resources.getDimension(R.dimen.not_attachment_padding).toInt()

    /**
     * The child views are created and added in init. Their order of addition is also the order the
     * item setter walks when it hides every child.
     */
    private val mainImage: VKImageView
    private val iconImage: VKImageView
    private val titleText: LinkedTextView
    private val bodyText: LinkedTextView
    private val footerText: LinkedTextView
    private val additionalImage: VKImageView
    private val buttons: Array<TextView>
    private val attachmentsView: AttachmentsView

    private val actionIcon: ImageView
    private val actionText: TextView

    /**
     * Holds the fixed-size children that onMeasure measures first with the parent's own specs. The
     * text views, attachments and buttons are measured later against the narrower content width.
     */
    private val allViews: Array<View>

    /**
     * Tracks the running vertical position of the content column. reset must be called before each
     * pass, and the sequence of add calls must be the same in onMeasure and onLayout.
     */
    private val layoutHelper = NotificationSpacing(resources)

    /**
     * Setting the item rebinds every child. Null hides all children, while a non-null item shows
     * or hides each part depending on which of its fields are present.
     */
    var item: NotificationItem? = null
        set(value) {
            field = value

            // Children are made INVISIBLE rather than GONE. This still excludes them from
            // measuring and layout, because both passes check isVisible first.
            if (value == null) {
                for (i in 0 until childCount) {
                    getChildAt(i).apply {
                        visibility = View.INVISIBLE
                    }
                }
            } else {
                // The main image always gets circular rounding, because the prefetch argument is
                // true.
                mainImage.bindEntity(item?.mainItem, ImageSize.SIZE_48DP, true)

                item?.let {
                    iconImage.isVisible = true
                    // A remote icon URL takes precedence. Otherwise iconType is mapped to a
                    // bundled 20dp drawable.
                    if (it.isIconUrl) {
                        iconImage.load(it.iconUrl, ImageSize.SIZE_20DP)
                    } else {
                        val id = if (!it.isIconUrl) when (it.iconType) {
                            "new_post" -> R.drawable.ic_not_new_post_20
                            "birthday" -> R.drawable.ic_not_birthday_20
                            "gift" -> R.drawable.ic_not_gift_20
                            "wall" -> R.drawable.ic_not_wall_20
                            "mention" -> R.drawable.ic_not_mention_20
                            "friend_found" -> R.drawable.ic_not_friend_found_20
                            "friend_suggest" -> R.drawable.ic_not_friend_suggest_20
                            "friend_accepted" -> R.drawable.ic_not_friend_accepted_20
                            "follow" -> R.drawable.ic_not_follow_20
                            "reply" -> R.drawable.ic_not_reply_20
                            "comment" -> R.drawable.ic_not_comment_20
                            "like" -> R.drawable.ic_not_like_20
                            "photo_tag" -> R.drawable.ic_not_photo_tag_20
                            "repost" -> R.drawable.ic_not_repost_20
                            "message" -> R.drawable.ic_not_message_20
                            "ads" -> R.drawable.ic_not_ads_20
                            "transfer_money_cancelled" -> R.drawable.ic_not_transfer_money_cancelled_20
                            "podcast" -> R.drawable.ic_not_podcast_20
                            "transfer_money" -> R.drawable.ic_not_transfer_money_20
                            "transfer_votes" -> R.drawable.ic_not_transfer_votes_20
                            "suggested_post_published" -> R.drawable.ic_not_suggested_post_published_20
                            "interesting" -> R.drawable.ic_not_interesting_20
                            "story_reply" -> R.drawable.ic_not_story_reply_20
                            "voting" -> R.drawable.ic_not_voting_20
                            "cancel" -> R.drawable.ic_not_cancel_20
                            "event" -> R.drawable.ic_not_event_20
                            "live" -> R.drawable.ic_not_live_20
                            "invite_group_accepted" -> R.drawable.ic_not_invite_group_accepted_20
                            "invite_group" -> R.drawable.ic_not_invite_group_20
                            "invite_app" -> R.drawable.ic_not_invite_game_20
                            else -> 0
                        } else 0

                        // An unknown iconType maps to 0, which clears and hides the badge instead
                        // of showing a stale or empty image.
                        if (id != 0) {
                            iconImage.loadResource(id)
                        } else {
                            iconImage.clear()
                            iconImage.isVisible = false
                        }
                    }

                } ?: run {
                    iconImage.clear()
                    iconImage.isVisible = false
                }

                additionalImage.bindEntity(item?.additionalItem, ImageSize.SIZE_48DP, false)
                // Each text is hidden when it formats to null or empty, so a missing title, body
                // or footer takes no vertical space.
                titleText.setTextOrHide(getTitle(item))
                bodyText.setTextOrHide(getBodyText(item))
                footerText.setTextOrHide(getFooterText(item))
                attachmentsView.notification = item?.attachments

                // A completed action replaces the buttons. Its text and optional icon are shown
                // and every button slot is hidden.
                if (item?.completedAction != null) {
                    item?.completedAction?.let {
                        actionText.setTextOrHide(it.getText(context))
                        it.icon?.let { resource ->
                            actionIcon.isVisible = true
                            actionIcon.setImageResource(resource)
                        } ?: run {
                            actionIcon.isVisible = false
                        }
                    } ?: run {
                        actionIcon.isVisible = false
                        actionText.isVisible = false
                    }

                    for (button in buttons) {
                        button.isVisible = false
                    }
                } else {
                    actionIcon.isVisible = false
                    actionText.isVisible = false
                    // Without a completed action, the five button slots are filled from
                    // item.buttons in order. Entries beyond the fifth are ignored, and a null
                    // entry or a missing index hides that slot.
                    val items = item?.buttons

                    for (i in buttons.indices) {
                        if (items != null && i < items.size) {
                            val view = buttons[i]
                            val x = items[i]
                            if (x != null) {
                                view.isVisible = true
                                view.text = x.text
                                // Primary buttons get the primary text colour list and background,
                                // and all others get the secondary pair. Each bind sets both, so a
                                // recycled slot never keeps the previous item's style.
                                if (x.isPrimary) {
                                    view.setTextColor(ContextCompat.getColorStateList(view.context, R.color.vkui_primary_button_text))
                                    view.setBackgroundResource(R.drawable.vkui_bg_button_primary)
                                } else {
                                    view.setTextColor(ContextCompat.getColorStateList(view.context, R.color.vkui_secondary_button_text))
                                    view.setBackgroundResource(R.drawable.vkui_bg_button_secondary)
                                }
                            } else {
                                view.isVisible = false
                            }
                        } else {
                            buttons[i].isVisible = false
                        }
                    }
                }
            }

            // Visibility and text changes alter the row height, so a new measure and layout pass
            // is requested after every bind, including a null one.
            requestLayout()
        }

    init {
        setBackgroundResource(R.drawable.picker_white_ripple_bounded)
        // ViewGroup skips its own drawing by default, and clearing this flag keeps the view's draw
        // pass running.
        setWillNotDraw(false)

        // region Add item click gesture

        setClickActionSafe {
            // A tap on the row runs the item's top-level action. The row itself is passed along as
            // the source view.
            NotificationActionHandler.handleItemAction(context, this@NotificationView.item, item?.action, container, this)
            logClick("cell")
        }

        // A long press builds a list dialog from the settings entry and the menu buttons. The
        // press is always consumed by returning true, even when no dialog is shown.
        setLongClickAction {
            val builder = ListDialogs.create(context)

            item?.settingsButton?.let {
                // The settings entry is added only when its action payload carries a category_id,
                // and choosing it opens the settings screen for that category.
                it.action?.payload?.optString("category_id")?.let { category ->
                    builder.addItem(it.text) {
                        CategorySettingsFragment.Builder(category).start(context)
                    }
                }
            }

            this@NotificationView.item?.menuButtons?.forEach { button ->
                builder.addItem(button.text) {
                    NotificationActionHandler.handleItemAction(context, this@NotificationView.item, button.action, container, null)
                }
            }

            // The dialog is shown only if at least one entry was added, so items without settings
            // or menu buttons ignore the long press visually.
            if (builder.itemCount > 0) {
                builder.show2()
            }

            return@setLongClickAction true
        }

        // endregion

        mainImage = addChildWithMargins(VKImageView(context), mainItemSize, mainItemSize, standardListItemPadding, imageVerMargin)
        mainImage.setPlaceholderImage(R.color.not_placeholder_color)

        mainImage.setClickActionSafe {
            NotificationActionHandler.openEntity(context, item?.mainItem)
            logClick("main_item")
        }

        // The badge icon opens the same entity as the main image and logs the same region. Tapping
        // either one behaves alike.
        iconImage = addChildWithMargins(VKImageView(context), iconSize, iconSize)

        iconImage.setClickActionSafe {
            NotificationActionHandler.openEntity(context, item?.mainItem)
            logClick("main_item")
        }

        // The margins stored in these params are not read by onLayout. Positions come from the
        // explicit arithmetic there, so changing these margins alone does not move the text.
        titleText = addChildWithMargins(LinkedTextView(context),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                left = standardListItemPadding + mainItemSize + contentImageHorMargin,
                top = contentVerMargin,
                right = standardListItemPadding + additionalItemSize + contentImageHorMargin,
                bottom = contentVerMargin
        ).apply {
            setOnLinkClickListener(OnClickListener {
                logClick("cell")
            })
            setLineSpacing(Screen.dpFloat(2), 1f)

            setTextColor(Color.BLACK)
            DarkMod.setLightTV(this)
            setTextSize(14F)
        }

        bodyText = addChildWithMargins(LinkedTextView(context),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                left = standardListItemPadding + mainItemSize + contentImageHorMargin,
                top = contentVerMargin,
                right = standardListItemPadding + additionalItemSize + contentImageHorMargin,
                bottom = contentVerMargin
        ).apply {
            setOnLinkClickListener(OnClickListener {
                logClick("cell")
            })
            setLineSpacing(Screen.dpFloat(2), 1f)

            setTextColor(Color.BLACK)
            DarkMod.setLightTV(this)
            setTextSize(14F)
        }

        footerText = addChildWithMargins(LinkedTextView(context),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                left = standardListItemPadding + mainItemSize + contentImageHorMargin,
                top = contentVerMargin,
                right = standardListItemPadding + additionalItemSize + contentImageHorMargin,
                bottom = contentVerMargin
        ).apply {
            setOnLinkClickListener(OnClickListener {
                logClick("cell")
            })
            // The footer uses tighter line spacing and a smaller, coloured font than the title and
            // body. It also does not go through DarkMod.
            setLineSpacing(Screen.dpFloat(1), 1f)
            setTextColor(0xFF909499.toInt())
            setTextSize(13F)
        }

        additionalImage = addChildWithMargins(VKImageView(context), additionalItemSize, additionalItemSize, standardListItemPadding, imageVerMargin)
        additionalImage.setPlaceholderImage(R.color.not_placeholder_color)

        additionalImage.setClickActionSafe {
            NotificationActionHandler.openEntity(context, item?.additionalItem)
            logClick("additional_item")
        }

        // Five button slots are created up front and reused for every item, all starting hidden.
        // The slot index is captured so a click can look up the matching button of whatever item
        // is bound at that moment.
        buttons = Array(5) { index ->
            addChildWithMargins(TextView(context), LayoutParams.WRAP_CONTENT, buttonsHeight).apply {
                typeface = Font.medium()
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER

                setTextSize(14F)
                setPadding(Screen.dp(12), 0, Screen.dp(12), 0)

                isVisible = false

                setClickActionSafe {
                    item?.buttons?.let { list ->
                        if (list.size > index) {
                            NotificationActionHandler.handleItemAction(context, item, list[index].action, container, this)
                            logClick("buttons")
                        }
                    }
                }
            }
        }

        // The attachments strip gets its thumbnail size and spacing from dimension resources and
        // logs its own clicks under the attachments region.
        attachmentsView = addChildWithMargins(AttachmentsView(context, attachmentSize, attachmentPadding, 10) {
            logClick("attachments")
        }, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        actionIcon = ImageView(context).apply {
            setColorFilter(0xFFAAAEB3.toInt())
        }
        addChildWithMargins(actionIcon, actionCompletedIconHeight, actionCompletedIconHeight)

        actionText = TextView(context).apply {
            setTextColor(0xFF909499.toInt())
            setTextSize(14F)
            minHeight = actionCompletedHeight
            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        }
        addChildWithMargins(actionText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Only these four children have fixed sizes. The text views, attachments and buttons are
        // left out because they are measured against the content width instead.
        allViews = arrayOf(mainImage, iconImage, additionalImage, actionIcon)
    }

    /**
     * Positions children using the sizes from the last onMeasure. The vertical sequence must
     * mirror onMeasure exactly, so the total height measured there matches the space used here.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left

        if (mainImage.isVisible) {
            mainImage.layout(
                    standardListItemPadding,
                    imageVerMargin,
                    standardListItemPadding + mainItemSize,
                    imageVerMargin + mainItemSize
            )
        }

        // The badge is anchored to the bottom-right corner of the main image and pushed out by
        // iconBorder. For example, with a padding of 16, a main size of 48, an icon of 20 and a
        // border of 2, its left edge is 16+48-20+2=46 and its right edge is 66.
        if (iconImage.isVisible) {
            iconImage.layout(
                    standardListItemPadding + mainItemSize - iconSize + iconBorder,
                    imageVerMargin + mainItemSize - iconSize + iconBorder,
                    standardListItemPadding + mainItemSize + iconBorder,
                    imageVerMargin + mainItemSize + iconBorder
            )
        }

        if (additionalImage.isVisible) {
            additionalImage.layout(
                    width - standardListItemPadding - additionalItemSize,
                    imageVerMargin,
                    width - standardListItemPadding,
                    imageVerMargin + additionalItemSize
            )
        }

        // The content column starts right of the main image. It ends before the right image when
        // that image is shown, and otherwise at the right padding.
        val itemStartX = standardListItemPadding + mainItemSize + contentImageHorMargin
        val itemEndX = if (additionalImage.isVisible) {
            width - standardListItemPadding - additionalItemSize - contentImageHorMargin
        } else {
            width - standardListItemPadding
        }

        // Starts the vertical cursor from scratch, just as onMeasure does, so each add call
        // returns the same offsets it produced while measuring.
        layoutHelper.reset()

        if (titleText.isVisible) {
            // The value returned by addText is used as the top of the text view.
            val y = layoutHelper.addText(titleText.measuredHeight)
            titleText.layout(
                    itemStartX,
                    y,
                    itemStartX + titleText.measuredWidth,
                    y + titleText.measuredHeight
            )
        }

        if (bodyText.isVisible) {
            val y = layoutHelper.addText(bodyText.measuredHeight)
            bodyText.layout(
                    itemStartX,
                    y,
                    itemStartX + bodyText.measuredWidth,
                    y + bodyText.measuredHeight
            )
        }

        if (attachmentsView.isVisible) {
            val y = layoutHelper.addAvatars(attachmentsView.measuredHeight)
            attachmentsView.layout(
                    itemStartX,
                    y,
                    itemStartX + attachmentsView.measuredWidth,
                    y + attachmentsView.measuredHeight
            )
        }

        if (footerText.isVisible) {
            val y = layoutHelper.addFooter(footerText.measuredHeight)
            footerText.layout(
                    itemStartX,
                    y,
                    itemStartX + footerText.measuredWidth,
                    y + footerText.measuredHeight
            )
        }

        if (actionText.isVisible) {
            var itemX = itemStartX
            // The action row is at least actionCompletedHeight tall. The icon is then centred
            // vertically inside that height using half the difference between the row and icon
            // heights.
            val y = layoutHelper.addButton(max(actionText.measuredHeight, actionCompletedHeight))

            if (actionIcon.isVisible) {
                val iconDelta = (actionCompletedHeight - actionCompletedIconHeight) / 2
                actionIcon.layout(
                        itemX,
                        y + iconDelta,
                        itemX + actionIcon.measuredWidth,
                        y + iconDelta + actionIcon.measuredHeight
                )

                itemX += actionIcon.measuredWidth + actionCompletedPadding
            }

            actionText.layout(
                    itemX,
                    y,
                    itemX + actionText.measuredWidth,
                    y + actionText.measuredHeight
            )
        } else {
            // Follows the same fit test as onMeasure, but tracks itemX as an absolute x
            // coordinate, so the limit here is itemEndX rather than the content width.
            val visibleCount = buttons.countVisible()
            if (visibleCount > 0) {
                var itemX = 0
                var first = true
                // Buttons go left to right and wrap to a new row when the current one is full
                for (i in buttons.indices) {
                    if (!buttons[i].isVisible) continue
                    // The first visible button always starts a new row. Every later button stays
                    // on the current row only if its right edge, after a gap of buttonsPadding,
                    // does not pass itemEndX.
                    val fits = !first && itemX + buttonsPadding + buttons[i].measuredWidth <= itemEndX
                    first = false
                    if (fits) {
                        itemX += buttonsPadding + buttons[i].measuredWidth
                    } else {
                        itemX = itemStartX + buttons[i].measuredWidth
                        // Starting a row advances the cursor by one button height. Every button on
                        // that row is then bottom-aligned to the resulting position.
                        layoutHelper.addButton(buttonsHeight)
                    }

                    // itemX holds the button's right edge, so its left edge is found by
                    // subtracting its measured width.
                    buttons[i].layout(
                            itemX - buttons[i].measuredWidth,
                            layoutHelper.position - buttons[i].measuredHeight,
                            itemX,
                            layoutHelper.position
                    )
                }
            }
        }
    }

    /**
     * Measures the visible children and totals the content column's height through layoutHelper.
     * The final height is the larger of that total and the height the side images need.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (view in allViews) {
            if (view.isVisible) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec)
            }
        }

        var minItemHeight = 0

        if (mainImage.isVisible) {
            // A visible side image needs its size plus the vertical margin above and below it.
            // This sets the minimum row height even when the text is short.
            minItemHeight = max(minItemHeight, mainItemSize + imageVerMargin + imageVerMargin)
        }
        if (additionalImage.isVisible) {
            minItemHeight = max(minItemHeight, additionalItemSize + imageVerMargin + imageVerMargin)
        }

        layoutHelper.reset()

        // The content width is the full width minus the left padding, the main image and one gap.
        // When the right image is visible, its size, a second gap and the right padding are also
        // taken off.
        val fullAvailableContentWidth = if (additionalImage.isVisible) {
            MeasureSpec.getSize(widthMeasureSpec) - standardListItemPadding - mainItemSize - contentImageHorMargin - contentImageHorMargin - additionalItemSize - standardListItemPadding
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - standardListItemPadding - mainItemSize - contentImageHorMargin - standardListItemPadding
        }

        val contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(fullAvailableContentWidth, MeasureSpec.AT_MOST)
        // Content height is measured unconstrained, so text views can grow to as many lines as
        // they need.
        val contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED)

        if (titleText.isVisible) {
            measureChild(titleText, contentWidthMeasureSpec, contentHeightMeasureSpec)
            layoutHelper.addText(titleText.measuredHeight)
        }

        if (bodyText.isVisible) {
            measureChild(bodyText, contentWidthMeasureSpec, contentHeightMeasureSpec)
            layoutHelper.addText(bodyText.measuredHeight)
        }

        if (attachmentsView.isVisible) {
            measureChild(attachmentsView, contentWidthMeasureSpec, contentHeightMeasureSpec)
            layoutHelper.addAvatars(attachmentsView.measuredHeight)
        }

        if (footerText.isVisible) {
            measureChild(footerText, contentWidthMeasureSpec, contentHeightMeasureSpec)
            layoutHelper.addFooter(footerText.measuredHeight)
        }

        if (actionText.isVisible) {
            // When the icon is shown, the space for the action text is reduced by the row height
            // and the padding before it is measured.
            val actionTextMeasureSpec = if (actionIcon.isVisible) {
                MeasureSpec.makeMeasureSpec(
                        fullAvailableContentWidth - actionCompletedHeight - actionCompletedPadding,
                        MeasureSpec.AT_MOST
                )
            } else {
                MeasureSpec.makeMeasureSpec(fullAvailableContentWidth, MeasureSpec.AT_MOST)
            }

            measureChild(actionText, actionTextMeasureSpec, contentHeightMeasureSpec)

            layoutHelper.addButton(max(actionText.measuredHeight, actionCompletedHeight))
        } else {
            val visibleCount = buttons.countVisible()
            if (visibleCount > 0) {
                val buttonsMeasureSpec = MeasureSpec.makeMeasureSpec(fullAvailableContentWidth, MeasureSpec.AT_MOST)
                var itemX = 0
                var first = true
                // Only visible buttons are measured and placed, in slot order.
                for (i in buttons.indices) {
                    if (!buttons[i].isVisible) continue
                    measureChild(buttons[i], buttonsMeasureSpec, contentHeightMeasureSpec)

                    // Wrapping decisions match onLayout but use widths relative to the column. For
                    // example, with a width of 200, padding 8 and buttons 90, 90 and 60 wide: the
                    // first starts a row with itemX=90, the second fits (90+8+90=188), and the
                    // third would reach 256, so it starts a second row with two rows in total.
                    val fits = !first && itemX + buttonsPadding + buttons[i].measuredWidth <= fullAvailableContentWidth
                    first = false
                    if (fits) {
                        itemX += buttonsPadding + buttons[i].measuredWidth
                    } else {
                        itemX = buttons[i].measuredWidth
                        layoutHelper.addButton(buttonsHeight)
                    }
                }
            }
        }

        // Called once after all content has been added, before the cursor position is read as the
        // content height.
        layoutHelper.finish()

        setMeasuredDimension(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(max(minItemHeight, layoutHelper.position), MeasureSpec.EXACTLY)
        )
    }

    /**
     * Sends a notify click event tagged with the region and the notification id. Nothing is sent
     * when no item is bound.
     */
    fun logClick(id: String) {
        item?.let {
            val analytics = Analytics.event("notify")
            analytics.put("action", "click")
            analytics.put("region", id)
            analytics.put("notify_id", it.id)
            analytics.send()
        }
    }

    companion object {
        /**
         * The rounding presets are built once and shared by every instance through bindEntity.
         */
        private val circleRounding = RoundingParams.asCircle()
        private val cornerRounding = RoundingParams.fromCornersRadius(Screen.dp(2).toFloat())

        /** The presenter reaches these helpers as NotificationView.formatter. */
        val formatter get() = this

        /**
         * Adds the view with fresh margin params and returns it typed, so it can be chained or
         * assigned. The view starts INVISIBLE until a bind shows it, and right and bottom default
         * to left and top so two values give symmetric margins.
         */
        private fun <T : View> ViewGroup.addChildWithMargins(
                view: T,
                width: Int,
                height: Int,
                left: Int = 0,
                top: Int = 0,
                right: Int = left,
                bottom: Int = top
        ): T {
            view.visibility = View.INVISIBLE
            val params = MarginLayoutParams(width, height)
            params.leftMargin = left
            params.topMargin = top
            params.rightMargin = right
            params.bottomMargin = bottom
            addView(view, params)
            return view
        }

        /**
         * Maps false to INVISIBLE, never GONE. Within this class, measuring and layout skip such
         * views by checking this property.
         */
        private var View.isVisible: Boolean
            get() = this.visibility == View.VISIBLE
            set(value) {
                this.visibility = if (value) View.VISIBLE else View.INVISIBLE
            }

        /**
         * Text is cleared as well as hidden, so a reused row cannot reveal stale text if it is
         * later made visible without new text.
         */
        private fun View.hideTextOrImage() {
            if (this is TextView) {
                text = ""
            }
            this.visibility = View.INVISIBLE
        }

        /**
         * Null and empty strings both hide the view, while any other text shows it and replaces
         * the content.
         */
        private fun TextView.setTextOrHide(text: CharSequence?) {
            if (text.isNullOrEmpty()) {
                hideTextOrImage()
            } else {
                isVisible = true
                this.text = text
            }
        }

        /**
         * A null entity clears the image and hides it. Otherwise the image becomes circular when
         * prefetch is true or the entity is a user or group, and gets small rounded corners in all
         * other cases.
         */
        private fun VKImageView.bindEntity(entity: NotificationEntity?, size: ImageSize, prefetch: Boolean) {
            if (entity == null) {
                clear()
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE

                if (prefetch || entity.isUser || entity.isGroup) {
                    hierarchy.roundingParams = circleRounding
                } else {
                    hierarchy.roundingParams = cornerRounding
                }

                this.load(getImageUrl(entity, size))
            }
        }

        /**
         * Counts children that are exactly VISIBLE. It is used only to skip the button loops when
         * no slot is shown.
         */
        private fun Array<out View>.countVisible(): Int {
            var length = 0
            for (view in this) {
                if (view.visibility == View.VISIBLE)
                    length++
            }
            return length
        }

        /**
         * Replaces every {date} with a relative time built from item.date. The string is returned
         * unchanged when it has no token or the formatted date is empty.
         */
        private fun String?.replaceDateToken(item: NotificationItem, trim: Boolean): String? {
            if (this != null && contains("{date}")) {
                var date = TimeUtils.formatTimeAgoDetailed(item.date, AppContextHolder.context.resources)
                if (date.isNullOrEmpty()) {
                    return this
                }

                // With trim set and the token at the very start, the first letter of the date is
                // capitalized. For example, a date of "two hours ago" turns "{date} you were
                // mentioned" into "Two hours ago you were mentioned"; dates of one character are
                // left as they are.
                if (trim && startsWith("{date}") && date.length > 1) {
                    date = "${date.substring(0, 1).capitalize()}${date.substring(1)}"
                }

                return replace("{date}", date)
            }

            return this
        }

        /**
         * The formatted title is cached on the item, so its relative date is fixed at the first
         * bind. A null title is not cached and is checked again on every bind.
         */
        private fun getTitle(item: NotificationItem?): CharSequence? {
            item ?: return null

            if (item.cachedTitle == null) {
                val text = item.title
                item.cachedTitle = if (text != null) {
                    EmojiManager.instance().replaceEmoji(TextFormatter.format(text.replaceDateToken(item, true)))
                } else {
                    null
                }
            }

            return item.cachedTitle
        }

        /**
         * Builds the body with its markup stripped before formatting and emoji replacement, and
         * caches the result on the item the same way as the title.
         */
        fun getPlainBody(item: NotificationItem?): CharSequence? {
            item ?: return null

            if (item.cachedBody == null) {
                val text = item.text
                item.cachedBody = if (text != null) {
                    EmojiManager.instance().replaceEmoji(TextFormatter.format(TextFormatter.stripFormatting(text.replaceDateToken(item, true))))
                } else {
                    null
                }
            }

            return item.cachedBody
        }

        /**
         * Formatted items keep their markup and use a separate cache, cachedFormattedBody. Other
         * items fall back to the stripped plain body.
         */
        private fun getBodyText(item: NotificationItem?): CharSequence? {
            item ?: return null

            return if (!item.isFormatted) {
                getPlainBody(item)
            } else {
                if (item.cachedFormattedBody == null) {
                    val raw = item.text
                    item.cachedFormattedBody = if (raw != null) {
                        EmojiManager.instance().replaceEmoji(TextFormatter.format(raw.replaceDateToken(item, true)))
                    } else {
                        null
                    }
                }
                item.cachedFormattedBody
            }
        }

        /**
         * The footer is not cached, so it is reformatted on every bind. It passes trim as false,
         * so a leading date keeps its original case.
         */
        private fun getFooterText(item: NotificationItem?): CharSequence? {
            item ?: return null

            val raw = item.footer
            return if (raw != null) {
                EmojiManager.instance().replaceEmoji(TextFormatter.format(raw.replaceDateToken(item, false)))
            } else {
                null
            }
        }

        /**
         * Warms the image loader with the same URLs and sizes the bind will request: 48dp for the
         * side images, 20dp for the icon URL and 36dp for each attachment. It does nothing for a
         * null item.
         */
        fun preloadImages(item: NotificationItem?) {
            item?.let {
                it.mainItem?.let { entity ->
                    ImageLoader.prefetch(getImageUrl(entity, ImageSize.SIZE_48DP), ImageSize.SIZE_48DP)
                }
                it.additionalItem?.let { entity ->
                    ImageLoader.prefetch(getImageUrl(entity, ImageSize.SIZE_48DP), ImageSize.SIZE_48DP)
                }
                ImageLoader.prefetch(it.iconUrl, ImageSize.SIZE_20DP)

                it.attachments?.forEach { entity ->
                    ImageLoader.prefetch(getImageUrl(entity, ImageSize.SIZE_36DP), ImageSize.SIZE_36DP)
                }
            }
        }

        /**
         * Picks a URL by the first non-null field in a fixed order: profile, group, photo, video,
         * image, app. Photos and app photos choose the rendition closest to the requested pixel
         * width, and null is returned when the entity has none of these fields.
         */
        fun getImageUrl(entity: NotificationEntity, desiredSize: ImageSize): String? {
            return when {
                entity.profile != null -> entity.profile?.photo
                entity.group != null -> entity.group?.photo
                entity.photo != null -> {
                    val photo = entity.photo ?: return null
                    val photoSize = photo.getImageByWidth(desiredSize.pixelSize) ?: return null
                    photoSize.url
                }
                // Video thumbnails switch at 320 px. Requests under that width get the small
                // thumbnail, and larger ones get the big thumbnail.
                entity.video != null -> if (desiredSize.pixelSize < 320) entity.video?.thumbSmall else entity.video?.thumbBig
                entity.image != null -> entity.image?.let { image ->
                    image.getUrl(desiredSize.pixelSize)
                }
                entity.app != null -> {
                    val app = entity.app ?: return null
                    val photo = app.photo ?: return null
                    val photoSize = photo.getImageByWidth(desiredSize.pixelSize) ?: return null
                    photoSize.url
                }
                else -> null
            }
        }
    }
}
