/*
 * Shows one preview tile per profile section in a RecyclerView. The constructor collects the
 * sections and has the counter manager start their fetches; each bind draws the section's title,
 * count and stub icon, and a preview replaces the stub when data arrives. Stories, and photos the
 * profile already carries, are drawn from the profile directly, while every other section
 * subscribes to the manager's shared result and passes it to bindCounter. Section names choose the
 * view type and the view type chooses the holder class, so those two mappings and the casts in
 * onBindViewHolder must agree.
 */
package com.vk.profile.adapter.counters

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.imageloader.processing.StoryPostprocessor
import com.vk.imageloader.view.MosaicImageView
import com.vk.imageloader.view.VKImageView
import com.vk.profile.adapter.counters.CounterPreview.Image as ImageItem
import com.vk.profile.adapter.counters.CounterPreview.Photos as MosaicItem
import com.vk.profile.adapter.counters.CounterPreview.Text as ThumbTextItem
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory.SectionInfo
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.c.ViewHelper
import java.lang.ref.WeakReference
import java.text.NumberFormat

class CounterType(private val sectionFactory: ProfileSectionFactory<ExtendedUserProfile>,
                  val profile: ExtendedUserProfile, val presenter: BaseProfilePresenter<*>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val sections = arrayListOf<SectionInfo>()
    /**
     * Both the prefetch in init and every load in onBindViewHolder go through this one manager, so
     * they hit the same cache.
     */
    private val counters = presenter.counterManager

    init {
        sectionFactory.forEachSection(profile) {
            sections.add(it)
            false
        }

        counters.loadCounters(profile, sections)
    }

    override fun getItemCount(): Int = sections.size

    /**
     * Values must match onCreateViewHolder: 1 text tile, 2 single image, 3 six-cell mosaic, 4
     * three-cell mosaic, 5 stories; any other name gets -1 and so an EmptyHolder.
     */
    override fun getItemViewType(position: Int): Int = when (sections[position].name) {
        "photos" -> 2
        "docs" -> 1
        "audios" -> 1
        "videos" -> 2
        "groups" -> 3
        "market" -> 3
        "subscriptions" -> 3
        "gifts" -> 4
        "topics" -> 1
        "podcasts" -> 1
        "stories" -> 5
        else -> -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder extends CounterHolder, so this cast always holds; the later StoriesHolder
        // and ImageHolder casts rely on getItemViewType mapping stories to 5 and photos to 2.
        val counter = holder as CounterHolder<Any>
        val section = sections[position]
        counter.bindItem(section)

        if (section.name == "stories") {
            (holder as StoriesHolder).bindStories(profile)
        } else if (section.name == "photos" && ProfileUtils.hasPhotos(profile)) {
            // The profile already carries its photos, so the first one is shown without a request
            val photo = profile.photos?.let {
                it.takeIf { it.isNotEmpty() }?.get(0)
            } ?: return

            val devicePixelRatio = Screen.density()
            // 200 is used only above density 2, e.g. 3.0 gives 200 while 2.0 gives 130; the first
            // test adds nothing once the second passes.
            val size = if (devicePixelRatio > 1f && Screen.density() > 2f) 200 else 130
            (holder as ImageHolder).bindImage(ImageItem(photo.getImageByWidth(size).url, 0))
        } else {
            // Held weakly so a pending fetch does not keep a scrolled-away holder reachable; a
            // cleared reference drops the result.
            val holderRef = WeakReference(counter)
            // Null for names the manager has no counter for, so no preview is ever bound.
            val load = counters.load<Any>(profile, section.name) ?: return
            load.subscribe({
                // The tag, set to the section name in bind, guards recycled holders: a holder
                // bound for docs and reused for audios before the docs result arrives has tag
                // audios, so that result is ignored.
                holderRef.get()?.takeIf { it.itemView.tag == section.name }?.bindCounter(it)
            }, CounterErrorConsumer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> ThumbTextHolder(parent)
            2 -> ImageHolder(parent)
            3 -> SixPhotosHolder(parent)
            4 -> ThreePhotosHolder(parent)
            5 -> StoriesHolder(parent)
            else -> EmptyHolder(parent)
        }
    }

    /**
     * Base tile with a stub and a content frame, only one visible at a time; bind shows the stub,
     * and the preview subclasses call super.bindCounter before filling the frame.
     */
    abstract inner class CounterHolder<T>(@LayoutRes extraLayoutRes: Int, group: ViewGroup)
        : BaseViewHolder<SectionInfo>(R.layout.profile_counter, group) {

        val contentFrame: FrameLayout = itemView.findViewById(R.id.profile_counter_thumb)
        private val titleView: TextView = itemView.findViewById(R.id.profile_counter_title)
        private val stub: View = itemView.findViewById(R.id.stub)
        private val stubIcon: ImageView = itemView.findViewById(R.id.stub_icon)

        init {
            // Zero means the subclass adds its own view to contentFrame in code.
            if (extraLayoutRes > 0) {
                contentFrame.addView(LayoutInflater.from(itemView.context)
                        .inflate(extraLayoutRes, contentFrame, false))
            }
            // The tag is read at click time, so it depends on bind having stored the section name.
            itemView.setOnClickListener { presenter.showMessage(it.tag as String) }
            // Centers the overlay drawables that ImageHolder and StoriesHolder set as this frame's
            // foreground.
            contentFrame.setForegroundGravity(Gravity.CENTER)
        }

        override fun bind(item: SectionInfo) {
            val count = profile.getCounter(item.name)
            val format = NumberFormat.getIntegerInstance()
            var title = itemView.context.getString(item.titleRes)

            if (count > 0) {
                // Counts above 99999 are shown in thousands by integer division, e.g. 123456 gives
                // 123K and 150999 gives 150K; smaller ones are grouped by the default locale, e.g.
                // 99999 as 99,999 in English. Zero or less adds no number.
                var count2 = if (count > 99999)
                    format.format((count / 1000).toLong()) + "K"
                else
                    format.format(count.toLong())

                // Count is appended in grey using the formatter's color markup
                title += "  /cFF909499$count2/e"
            }

            titleView.text = TextFormatter.processString(title)
            // Every bind resets to the stub because holders are recycled; the preview shows only
            // once bindCounter runs.
            stub.visibility = View.VISIBLE
            contentFrame.visibility = View.GONE

            if (item.largeIconRes > 0) {
                stubIcon.setImageResource(item.largeIconRes)
            } else {
                // Cleared so a recycled holder does not keep the previous section's icon.
                stubIcon.setImageDrawable(null)
            }

            // Both the click listener and the load callback in onBindViewHolder read this tag.
            itemView.tag = item.name
        }

        open fun bindCounter(counter: T) {
            stub.visibility = View.GONE
            contentFrame.visibility = View.VISIBLE
        }

    }

    inner class ThumbTextHolder(parent: ViewGroup)
        : CounterHolder<ThumbTextItem>(R.layout.profile_counter_thumb_text, parent) {

        private val title: TextView = itemView.findViewById(R.id.thumb_text_title)
        private val subtitle: TextView = itemView.findViewById(R.id.thumb_text_subtitle)
        private val icon: ImageView = itemView.findViewById(R.id.thumb_text_icon)

        override fun bind(item: SectionInfo) {
            super.bind(item)

            if (item.smallIconRes > 0) {
                icon.setImageResource(item.smallIconRes)
            }
        }

        override fun bindCounter(counter: ThumbTextItem) {
            super.bindCounter(counter)

            title.text = counter.title
            subtitle.text = counter.subtitle
            val text = counter.subtitle
            // A null or empty subtitle hides that line and lets the title use two lines; otherwise
            // each gets one.
            if (text == null || text.isEmpty()) {
                title.maxLines = 2
                subtitle.visibility = View.GONE
            } else {
                title.maxLines = 1
                subtitle.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Adds no layout; the image view is built in code with equal radii on all four corners and
     * fills contentFrame.
     */
    inner class ImageHolder(group: ViewGroup)
        : CounterHolder<ImageItem>(0, group) {

        private val image = VKImageView(group.context)

        init {
            image.hierarchy.setRoundingParams(RoundingParams.fromCornersRadii(ViewHelper.dp(2f).toFloat(),
                    ViewHelper.dp(2f).toFloat(), ViewHelper.dp(2f).toFloat(), ViewHelper.dp(2f).toFloat()))
            contentFrame.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        /**
         * Serves both the photos already in the profile and, through bindCounter, fetched
         * previews.
         */
        fun bindImage(counter: ImageItem) {
            super.bindCounter(counter)
            image.load(counter.url)

            if (counter.overlay > 0) {
                contentFrame.foreground = ContextUtils.getDrawable(image.context,
                        counter.overlay)
            } else {
                // An overlay of 0 clears the foreground so a recycled tile drops the previous
                // overlay.
                contentFrame.foreground = null
            }
        }

        override fun bindCounter(counter: ImageItem) = bindImage(counter)

    }

    inner class SixPhotosHolder(group: ViewGroup)
        : CounterHolder<MosaicItem>(0, group) {

        private val mosaic: MosaicImageView

        init {
            mosaic = MosaicImageView(contentFrame.context, 6)

            val size = ViewHelper.dp(42f)
            // sizeWithGap is one cell plus one gap, and every inset is 0, 1 or 2 of these steps,
            // e.g. cell 5 gets 2, 1, 0 and 0.
            val sizeWithGap = size + ViewHelper.dp(2f)

            // 3x2 grid: each cell is inset from the frame edges, only the outer corners are rounded
            for (i in 0..5) {
                when (i) {
                    0 -> mosaic.setItemInsets(i, 0, 0, 2 * sizeWithGap, sizeWithGap)
                    1 -> mosaic.setItemInsets(i, sizeWithGap, 0, sizeWithGap, sizeWithGap)
                    2 -> mosaic.setItemInsets(i, 2 * sizeWithGap, 0, 0, sizeWithGap)
                    3 -> mosaic.setItemInsets(i, 0, sizeWithGap, 2 * sizeWithGap, 0)
                    4 -> mosaic.setItemInsets(i, sizeWithGap, sizeWithGap, sizeWithGap, 0)
                    5 -> mosaic.setItemInsets(i, 2 * sizeWithGap, sizeWithGap, 0, 0)
                }

                when (i) {
                    // Cells 0, 2, 3 and 5 each get one radius, each in a different argument slot;
                    // cells 1 and 4 stay square.
                    0 -> mosaic.setItemCornerRadii(i, ViewHelper.dp(2f), 0, 0, 0)
                    2 -> mosaic.setItemCornerRadii(i, 0, ViewHelper.dp(2f), 0, 0)
                    3 -> mosaic.setItemCornerRadii(i, 0, 0, 0, ViewHelper.dp(2f))
                    5 -> mosaic.setItemCornerRadii(i, 0, 0, ViewHelper.dp(2f), 0)
                    else -> mosaic.setItemCornerRadii(i, 0, 0, 0, 0)
                }
            }

            contentFrame.addView(mosaic, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        override fun bindCounter(counter: MosaicItem) {
            super.bindCounter(counter)
            // 6 matches the cell count the mosaic was created with.
            MosaicLoader.load(mosaic, counter.photos, 6)
        }

    }

    inner class ThreePhotosHolder(group: ViewGroup)
        : CounterHolder<MosaicItem>(0, group) {

        private val mosaic: MosaicImageView

        init {
            mosaic = MosaicImageView(contentFrame.context, 3)
            val size = ViewHelper.dp(42f)
            val sizeWithGap = size + ViewHelper.dp(2f)
            // The right cells' first inset is frameWidth minus one cell size and the left cell's
            // third inset is one cell plus the gap, e.g. with frameWidth 130, size 42 and
            // sizeWithGap 44 these are 88 and 44.
            val frameWidth = ViewHelper.dp(130f)

            // One large cell on the left, two small cells stacked on the right
            for (i in 0..2) {
                when (i) {
                    0 -> mosaic.setItemInsets(i, 0, 0, sizeWithGap, 0)
                    1 -> mosaic.setItemInsets(i, frameWidth - size, 0, 0, sizeWithGap)
                    else -> mosaic.setItemInsets(i, frameWidth - size, sizeWithGap, 0, 0)
                }

                when (i) {
                    0 -> mosaic.setItemCornerRadii(i, ViewHelper.dp(2f), 0, 0, ViewHelper.dp(2f))
                    1 -> mosaic.setItemCornerRadii(i, 0, ViewHelper.dp(2f), 0, 0)
                    else -> mosaic.setItemCornerRadii(i, 0, 0, ViewHelper.dp(2f), 0)
                }
            }

            contentFrame.addView(mosaic, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }

        override fun bindCounter(counter: MosaicItem) {
            super.bindCounter(counter)
            // 3 matches this mosaic's cell count.
            MosaicLoader.load(mosaic, counter.photos, 3)
        }

    }

    inner class StoriesHolder(group: ViewGroup)
        : CounterHolder<ExtendedUserProfile>(0, group) {

        private val image = VKImageView(group.context)

        init {
            image.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            image.hierarchy.setRoundingParams(RoundingParams.fromCornersRadii(
                    ViewHelper.dp(2f).toFloat(), ViewHelper.dp(2f).toFloat(),
                    ViewHelper.dp(2f).toFloat(), ViewHelper.dp(2f).toFloat()))
            image.postprocessor = StoryPostprocessor()
            contentFrame.addView(image)
        }

        fun bindStories(profile: ExtendedUserProfile) {
            // Switches to the content frame first; the image comes from the first story's preview
            // and is skipped when that URL is null.
            super.bindCounter(profile)

            val story = profile.stories[0]

            story.getPreview().getImageUrl(false)?.let { image.load(it) }

            // Reads the adapter's profile, the same object onBindViewHolder passes in; an empty
            // list returns before touching the foreground, otherwise unseen items pick the dot
            // drawable.
            this@CounterType.profile.stories?.let {
                val story2 = it.takeIf { it.isNotEmpty() }?.get(0) ?: return
                contentFrame.foreground = ContextUtils.getDrawable(itemView.context,
                        if (story2.getUnseenCount() > 0)
                            R.drawable.ic_stories_profile_dot_36
                        else
                            R.drawable.ic_stories_profile_36)
            }
        }

        /**
         * Delegates so a stories value bound generically takes the same path.
         */
        override fun bindCounter(counter: ExtendedUserProfile) = bindStories(counter)

    }

    inner class EmptyHolder(group: ViewGroup)
        : CounterHolder<Any>(R.layout.profile_counter_thumb_text, group) {

        /**
         * Names that reach this holder have no counter in CounterManager, so load returns null and
         * onBindViewHolder returns before calling this.
         */
        override fun bindCounter(counter: Any) {
        }

    }

    companion object {

    }

}
