package com.vk.music.utils

import com.vk.core.util.ResourceHelper
import com.vk.music.dto.Artist
import com.vk.music.dto.Genre
import com.vk.music.dto.Playlist
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

/**
 * The captions of a playlist's rows and footer.
 */
object MusicUtils {

    /** An album's artists; a playlist's owner. */
    fun formatPlaylistInfo(playlist: Playlist, resources: ResourceHelper): String =
            if (playlist.type == Playlist.TYPE_ALBUM) artistsSnippet(resources, playlist.mainArtists) else playlist.owner?.name.orEmpty()

    /** The artists' names, separated by commas. */
    fun artistsSnippet(resources: ResourceHelper, artists: List<Artist>?): String =
            artists.orEmpty().mapNotNull { it.name }.joinToString(", ")

    /** "2018 · Rock, Pop": the year (0 is left out) and the genres' names. */
    @JvmStatic
    fun formatYearAndGenres(resources: ResourceHelper, year: Int, genres: List<Genre>?): String =
            listOfNotNull(if (year > 0) year.toString() else null, genres.orEmpty().mapNotNull { it.name }.joinToString(", ").ifEmpty { null })
                    .joinToString(" · ")

    /** "12 tracks · 40 minutes": the playlist's count (the loaded tracks' where it has none) and their length. */
    fun formatTracksInfo(resources: ResourceHelper, tracks: List<MusicTrack>, playlist: Playlist): String {
        val count = if (playlist.count > 0) playlist.count else tracks.size
        val minutes = (tracks.sumOf { it.duration } + 59) / 60
        return resources.getQuantityString(R.plurals.music_tracks, count) + " · " +
                resources.getQuantityString(R.plurals.music_minutes, minutes)
    }
}
