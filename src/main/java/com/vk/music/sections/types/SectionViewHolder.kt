/*
 * Shows one music section: a header with title, subtitle, divider and show-all button above a
 * nested RecyclerView fed by SectionAdapter. The section type is fixed at construction from
 * typeIndex, and init uses it to choose the layout manager, size, padding, decorations and header
 * visibility. bind fills the texts and hands the list that matches the bound item's type to the
 * adapter. For audios and custom_image_small it also resizes the grid to the item count. The
 * show-all button opens a screen chosen by the bound item's type, and refreshTracks redraws
 * playing indicators in audios sections.
 */
package com.vk.music.sections.types

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.extensions.setBottomMargin
import com.vk.core.util.CollectionUtils
import com.vk.core.util.Screen
import com.vk.lists.spacing.SpacingDecoration
import com.vk.music.dto.Artist
import com.vk.music.dto.Section
import com.vk.music.fragment.section.SectionDetailFragment
import com.vk.music.fragment.playlists.PlaylistsFragmentBuilder
import com.vk.music.fragment.menu.ActionsBottomSheet
import com.vk.music.artists.list.ArtistListFragment
import com.vk.music.sections.SectionsView2
import com.vk.music.sections.TouchInterceptor
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.audio.MusicTrack

/**
 * Represents a collection of items in the section grid view
 */
class SectionViewHolder(
        parent: ViewGroup,
        typeIndex: Int,
        @LayoutRes layoutRes: Int,
        sectionsView: SectionsView2,
        listener: ActionsBottomSheet.ActionListener<MusicTrack>,
        pool: RecyclerView.RecycledViewPool) : BaseHolder<Section>(layoutRes, parent) {
    /**
     * Set once from the constructor index and used by init and refreshTracks, while bind and
     * openSection switch on the bound item's own type, so the two can differ.
     */
    private val sectionType: Section.Type
    private val title: TextView
    /**
     * Nullable because the inflated layout may lack this view; every later use goes through a safe
     * call.
     */
    private val subtitleView: TextView?
    private val showAllButton: View
    private val dividerView: View?
    private val adapter: SectionAdapter
    private val recyclerView: RecyclerView

    init {
        // An index outside the enum's range maps to unknown, for example -1, which reaches the
        // else branches and keeps the layout's defaults.
        sectionType = typeOf(typeIndex)
        title = itemView.findViewById(R.id.section_title)
        subtitleView = itemView.findViewById(R.id.section_subtitle)
        showAllButton = itemView.findViewById(R.id.section_show_all_btn)
        dividerView = itemView.findViewById(R.id.divider)
        showAllButton.setOnClickListener {
            openSection(it.context)
        }
        adapter = SectionAdapter(sectionType, sectionsView, listener)
        recyclerView = itemView.findViewById(R.id.recycle)
        // The pool is shared among section holders, so their inner lists can reuse each other's
        // item views.
        recyclerView.setRecycledViewPool(pool)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addOnItemTouchListener(TouchInterceptor())
        when (sectionType) {
            Section.Type.suggestions_smart -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
                // Sizes are converted from dp and written into the existing layout params, so the
                // inflated recycler must already have params.
                recyclerView.layoutParams.height = Screen.dp(54.5f)
                recyclerView.addItemDecoration(SpacingDecoration(Screen.dp(8f)))
            }
            Section.Type.audios -> {
                recyclerView.setPaddingRelative(
                        Screen.dp(0f),
                        recyclerView.paddingTop,
                        Screen.dp(0f),
                        recyclerView.paddingBottom
                )
                // A horizontal grid with 3 spans lays items out in 3 rows; updateLayout later
                // lowers the span count and height to fit the bound item count.
                recyclerView.layoutManager =
                        GridLayoutManager(recyclerView.context, 3, RecyclerView.HORIZONTAL, false)
            }
            Section.Type.single_playlist -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
                recyclerView.layoutParams.height = Screen.dp(88f)
                recyclerView.setPaddingRelative(
                        Screen.dp(8f),
                        recyclerView.paddingTop,
                        0,
                        recyclerView.paddingBottom
                )
            }
            // Same 3-row horizontal grid as audios with default padding; bind resizes it through
            // updateLayout.
            Section.Type.custom_image_small -> recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.HORIZONTAL, false)
            Section.Type.custom_image_big -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
                recyclerView.layoutParams.height = Screen.dp(110f)
                recyclerView.addItemDecoration(SpacingDecoration(Screen.dp(8f)))
            }

            Section.Type.playlists -> {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
                // The playlists row also gets an 8dp bottom margin and 8dp spacing between cards.
                recyclerView.layoutParams.height = Screen.dp(200)
                recyclerView.setBottomMargin(Screen.dp(8))
                recyclerView.addItemDecoration(SpacingDecoration(Screen.dp(8f)))
            }
            Section.Type.artist -> {
                // Only the artist type uses a vertical list, and it holds a single artist item.
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
                recyclerView.layoutParams.height = Screen.dp(181f)
                recyclerView.setPaddingRelative(
                        Screen.dp(0f),
                        recyclerView.paddingTop,
                        Screen.dp(0f),
                        recyclerView.paddingBottom
                )
            }
            else -> Unit
        }

        // Header visibility depends only on the constructor type; bind may change the show-all
        // button again. audios_list hides the button, and openSection has no target for that type.
        when (sectionType) {
            Section.Type.suggestions_smart, Section.Type.artist -> {
                title.visibility = View.GONE
                dividerView?.visibility = View.GONE
                subtitleView?.visibility = View.GONE
                showAllButton.visibility = View.GONE
            }
            Section.Type.audios_list -> {
                title.visibility = View.VISIBLE
                dividerView?.visibility = View.VISIBLE
                subtitleView?.visibility = View.VISIBLE
                showAllButton.visibility = View.GONE
            }
            else -> {
                title.visibility = View.VISIBLE
                dividerView?.visibility = View.VISIBLE
                subtitleView?.visibility = View.VISIBLE
                showAllButton.visibility = View.VISIBLE
            }
        }


        // The adapter is attached only after the layout manager and sizing are set.
        recyclerView.setAdapter(adapter)
    }

    /**
     * Only valid for the grid types, because it casts the layout manager to GridLayoutManager. For
     * a count of 5, 3 rows show, the button is visible and the height is dp(192)+dp(8). For a
     * count of 2 the button is gone and the height is dp(128)+dp(8).
     */
    private fun updateLayout(count: Int) {
        val displayedItems = Math.min(3, count)
        // Adjust show-all button visibility
        showAllButton.visibility = if (count > 3) View.VISIBLE else View.GONE
        // Adjust height and span of the grid
        recyclerView.layoutParams.height = (Screen.dp((displayedItems * 64).toFloat())
                + Screen.dp(8))
        // GridLayoutManager rejects a span count below 1, so on an empty list the span is left as
        // it was and only the height shrinks to dp(0)+dp(8).
        if (displayedItems > 0) {
            (recyclerView.layoutManager as GridLayoutManager).setSpanCount(displayedItems)
        }
    }

    /**
     * Does nothing before a section is bound; types not listed, such as audios_list or
     * suggestions_smart, open nothing.
     */
    private fun openSection(context: Context) {
        item?.let {
            when (it.type) {
                Section.Type.audios -> SectionDetailFragment().withSection(it).start(context)
                Section.Type.custom_image_small,
                Section.Type.custom_image_big ->
                    ArtistListFragment.Builder(it.id).withRefer(it.referrer).withTitle(it.title).start(context)
                Section.Type.playlists,
                Section.Type.single_playlist ->
                    PlaylistsFragmentBuilder().withRefer(it.referrer).withId(it.id).withOwnerId(it.ownerId).withTitle(it.title).start(context)
                else ->
                    Unit
            }
        }
    }

    /**
     * Texts are set before the type check, so a section with a null type still shows its title and
     * subtitle but leaves the adapter's previous items in place.
     */
    override fun bind(item: Section) {
        ViewUtils.setText(title, item.title)
        ViewUtils.setTextOrHide(subtitleView, item.subtitle, true)
        // The holder is reused for other sections, so the inner list is scrolled back to the
        // start.
        recyclerView.scrollToPosition(0)
        when (item.type ?: return) {
            Section.Type.audios -> {
                // The grid must be resized before setting items, and this overrides the show-all
                // visibility that init chose: it appears only when there are more than 3 items.
                updateLayout(CollectionUtils.sizeOf(item.tracks))
                adapter.setItems(item.tracks ?: ArrayList(), item)
            }
            Section.Type.audios_list -> adapter.setItems(item.tracks ?: ArrayList(), item)
            Section.Type.custom_image_small -> {
                updateLayout(CollectionUtils.sizeOf(item.customImages))
                adapter.setItems(item.customImages ?: ArrayList(), item)
            }
            Section.Type.custom_image_big -> adapter.setItems(item.customImages ?: ArrayList(), item)
            Section.Type.playlists -> adapter.setItems(item.playlists ?: ArrayList(), item)
            Section.Type.single_playlist -> {
                // single_playlist shows no show-all button on any bind, even though init made it
                // visible.
                showAllButton.visibility = View.GONE
                adapter.setItems(item.playlists ?: ArrayList(), item)
            }
            Section.Type.suggestions_smart -> adapter.setItems(item.suggestions ?: ArrayList(), item)
            // The section holds a single artist, which is wrapped in a one-element list for the
            // adapter.
            Section.Type.artist -> adapter.setItems(CollectionUtils.newArrayList<Artist>(item.artist), item)
            else -> Unit
        }
    }

    /**
     * Only acts when the constructor type is audios and only touches child views that are
     * currently attached. Children whose holder is not a PlayingIndicatorHolder are skipped.
     */
    fun refreshTracks() {
        if (Section.Type.audios == sectionType) {
            val childCount = recyclerView.childCount
            for (i in 0..childCount - 1) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as?
                        PlayingIndicatorHolder ?: continue
                holder.updateIndicator()
            }
        }
    }

    /**
     * Lets an item holder receive a section title; PlaylistViewHolder stores it as its source.
     */
    interface SectionCallback {
        fun onTitleChanged(title: String)
    }

    companion object {
        /**
         * Maps an index to the enum constant with that position. An index equal to the number of
         * constants or higher, or a negative index, gives unknown.
         */
        fun typeOf(index: Int): Section.Type {
            return if (index in 0..Section.Type.values().size - 1)
                Section.Type.values()[index]
            else
                Section.Type.unknown
        }
    }
}
