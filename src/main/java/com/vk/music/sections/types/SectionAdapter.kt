/*
 * One adapter serves one section type: setItems stores the items and their section and redraws all
 * rows, onCreateViewHolder builds the holder for the adapter's type, and onBindViewHolder gives
 * each holder the section title, where it takes one, and then its item. Track rows and suggestion
 * rows read the section field when tapped, so a tap after setItems acts on the new section.
 * showMenu is shared with FakeAudioViewHolder, so both kinds of track row open the same menu.
 */
package com.vk.music.sections.types

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.ContextUtils
import com.vk.imageloader.view.VKImageView
import com.vk.music.dto.Artist
import com.vk.music.dto.CustomImage
import com.vk.music.dto.MusicSearchSuggestions
import com.vk.music.dto.Playlist
import com.vk.music.dto.Section
import com.vk.music.fragment.menu.ActionsBottomSheet
import com.vk.music.fragment.menu.TrackMenuDialog
import com.vk.music.sections.SectionsView2
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.vk.music.ui.track.TrackViewHolder2
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

/**
 * The items of one catalogue section, in the holder its type takes: tracks (played from the
 * section; their menu is the track menu), pictures, playlists, search suggestions or an artist.
 */
class SectionAdapter(
        private val type: Section.Type,
        private val sectionsView: SectionsView2,
        private val listener: ActionsBottomSheet.ActionListener<MusicTrack>
) : RecyclerView.Adapter<BaseHolder<Any>>() {

    private var items: List<Any> = emptyList()
    /**
     * Null until the first setItems: until then no title is sent and taps do nothing.
     */
    private var section: Section? = null

    fun setItems(items: List<Any>, section: Section) {
        this.items = items
        this.section = section
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /** Each section type has its own holder, and the sections share one pool of holders: the type tells them apart. */
    override fun getItemViewType(position: Int) = type.ordinal

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Any> = when (type) {
        Section.Type.audios, Section.Type.audios_list -> trackHolder(parent)
        Section.Type.custom_image_small -> ImageHolder(parent, false)
        Section.Type.custom_image_big -> ImageHolder(parent, true)
        Section.Type.playlists -> PlaylistViewHolder.createItem1(parent, sectionsView.playlistController)
        Section.Type.single_playlist -> PlaylistViewHolder.createItem2(parent, sectionsView.playlistController)
        // Opens the section held at tap time, with the tapped suggestion.
        Section.Type.suggestions_smart -> SuggestionViewHolder(parent) { suggestion ->
            section?.let { sectionsView.showSection(it, suggestion) }
        }
        else -> ArtistHolder(parent)
    } as BaseHolder<Any>

    override fun onBindViewHolder(holder: BaseHolder<Any>, position: Int) {
        section?.let { (holder as? SectionViewHolder.SectionCallback)?.onTitleChanged(it.title) }
        holder.bind(items[position], position)
    }

    private fun trackHolder(parent: ViewGroup): BaseHolder<MusicTrack> {
        val track = TrackViewHolder2(R.layout.music_audio_item_playlist, parent)
        val holder = PlayingIndicatorHolder(track, sectionsView.trackList)
        holder.itemView.setOnClickListener {
            // Copied into a local so the null check holds for the call, since a var property can't
            // be smart-cast.
            val section = section
            val item = holder.item
            if (section != null && item != null) sectionsView.showTrack(section, item, false)
        }
        // A row without a menu view gets no menu listener.
        track.menuView?.setOnClickListener { v -> holder.item?.let { showMenu(sectionsView, listener, v.context, it) } }
        return holder
    }

    /** An artist: its photo and name. */
    private class ArtistHolder(parent: ViewGroup) : BaseHolder<Artist>(R.layout.music_custom_image_item, parent) {
        private val image: VKImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)

        override fun bind(item: Artist) {
            title.text = item.name
            // The photo size closest to the view's width; no photos loads a null url.
            image.load(item.photos?.getClosestSize(image.layoutParams.width)?.url)
        }
    }

    companion object {
        /** The track menu of a section's track, acting on the section's models. */
        fun showMenu(sectionsView: SectionsView2, listener: ActionsBottomSheet.ActionListener<MusicTrack>,
                     context: android.content.Context, track: MusicTrack) {
            // A context with no activity behind it shows no menu.
            val activity = ContextUtils.findActivity(context) ?: return
            TrackMenuDialog.TrackActionMenu(track, listener, sectionsView.sectionModel, sectionsView.trackList,
                    sectionsView.playerHelper).showIn(activity)
        }
    }
}
