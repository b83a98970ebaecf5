/*
 * Builds and fills the header for a single playlist. call inflates the layout, caches its child
 * views and wires the owner line and follow button to the PlaylistHeaderListener. perform then
 * reads the playlist from the PlaylistModel and writes the cover, title, owner line, artist
 * snippet, description and follow state into those views. perform skips any view that call has not
 * set yet and does nothing while the model has no playlist, so it can be rerun after every model
 * change once call has run.
 */
package com.vk.music.playlist

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.extensions.setMarginStart
import com.vk.core.extensions.setStartDrawableRes
import com.vk.core.util.CollectionUtils
import com.vk.core.util.ResourceHelper
import com.vk.core.util.Screen
import com.vk.music.model.PlaylistModel
import com.vk.music.utils.MusicUtils
import com.vk.music.utils.PlaylistUtils
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R
import com.renrero.next.functions.Callback2
import com.renrero.next.functions.ClickAction

class PlaylistInfoHolder(private val inflater: LayoutInflater, private val imageLoader: ResourceHelper, private val playlistData: PlaylistModel, private val followClickListener: PlaylistHeaderListener) : Callback2<View, ViewGroup>, ClickAction {

    /**
     * These stay null until call has run; perform checks each one before use.
     */
    private var thumbView: ThumbsImageView? = null
    private var explicitView: ImageView? = null
    private var titleView: TextView? = null
    private var ownerView: TextView? = null
    private var descriptionView: TextView? = null
    private var snippetView1: TextView? = null
    private var snippetView2: TextView? = null
    private var followButton: CheckedTextView? = null

    override fun call(container: ViewGroup): View {
        val parent = container as ViewGroup
        val view = inflater.inflate(R.layout.music_playlist_header_info, parent, false)
        thumbView = view.findViewById(R.id.playlist_image)
        explicitView = view.findViewById(R.id.playlist_explicit)
        titleView = view.findViewById(R.id.playlist_title)

        // Owner clicks go to onOwnerClick on the same listener that also handles follow button
        // clicks.
        ownerView = view.findViewById<TextView>(R.id.playlist_owner)!!.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    followClickListener.onOwnerClick()
                }
            })
        }

        snippetView1 = view.findViewById(R.id.playlist_snippet1)
        snippetView2 = view.findViewById(R.id.playlist_snippet2)
        descriptionView = view.findViewById(R.id.playlist_description)
        followButton = view.findViewById<CheckedTextView>(R.id.playlist_follow_btn)!!.apply {
            // Own playlists get neither a visible follow button nor a click handler. bind
            // re-evaluates visibility and also hides the button on the user's followed copy.
            if (playlistData.isUserPlaylist()) visibility = View.GONE else {
                visibility = View.VISIBLE
                setOnClickListener(followClickListener)
            }
        }
        // The explicit marker is hidden here, and perform leaves it untouched.
        explicitView?.visibility = View.GONE
        return view
    }

    override fun perform() {
        val playList = playlistData.getPlaylist()
        if (playList != null) {
            if (thumbView != null) {
                // A single thumb takes precedence; the thumbs collection is used only when thumb
                // is null.
                if (playList.thumb != null) {
                    thumbView!!.setThumb(playList.thumb!!)
                } else {
                    thumbView!!.setThumbs(playList.thumbs)
                }
            }

            if (titleView != null) {
                val context = titleView!!.context
                titleView!!.text = playList.title
            }

            if (ownerView != null) {
                // Render types other than the four listed leave the owner line as it was inflated.
                when (playList.getRenderType()) {
                    "playlist" -> {
                        // A negative ownerId with a positive count shows the owner's name, for
                        // example ownerId -5 with count 12. Any other case, such as ownerId 5 or
                        // count 0, falls back to the model's title. Either way, empty text hides
                        // the line.
                        if (playList.ownerId < 0 && playList.count > 0) {
                            setTextOrHide(ownerView!!, playList.owner?.name)
                        } else {
                            setTextOrHide(ownerView!!, playlistData.getTitle())
                        }
                    }
                    "collection", "main_feat", "main_only" -> {
                        setTextOrHide(ownerView!!, MusicUtils.formatPlaylistInfo(playList, imageLoader))
                        // For these types the owner line is enabled only when PlaylistUtils
                        // identifies the playlist as an artist's.
                        ownerView!!.isEnabled = PlaylistUtils.isArtist(playList)
                    }
                }
            }

            if (snippetView1 != null) {
                // The snippet is hidden when the playlist names no main artists.
                if (CollectionUtils.isEmpty(playList.mainArtists)) {
                    snippetView1!!.visibility = View.GONE
                } else {
                    snippetView1!!.visibility = View.VISIBLE
                    snippetView1!!.text = MusicUtils.artistsSnippet(imageLoader, playList.mainArtists)
                }
            }

            // The second snippet is hidden on every bind.
            snippetView2?.visibility = View.GONE
            descriptionView?.apply {
                if (TextUtils.isEmpty(playList.description)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = playList.description
                }
            }

            followButton?.apply {
                // hasLink selects the checked look, with the second label and a done icon.
                // Otherwise the button gets the unchecked look, with the first label and an add
                // icon. Each look sets its own margin and horizontal padding.
                if (playlistData.hasLink()) {
                    isChecked = true
                    gravity
                    setText(R.string.music_playlist_follow_button_label2)
                    setPaddingRelative(Screen.dp(8), paddingTop, Screen.dp(12), paddingBottom)
                    setMarginStart(Screen.dp(4))
                    setStartDrawableRes(R.drawable.ic_done_16, R.color.music_check_button_content_checked)
                } else {
                    isChecked = false
                    setText(R.string.music_playlist_follow_button_label1)
                    setMarginStart(Screen.dp(12))
                    setPaddingRelative(Screen.dp(12), paddingTop, Screen.dp(16), paddingBottom)
                    setStartDrawableRes(R.drawable.ic_add_16, R.color.music_check_button_content_normal)
                }
            }

            // This runs after the styling above, so the button is hidden for the user's own
            // playlist or for one with an original, whatever follow state was chosen.
            followButton?.visibility = if (playlistData.isUserPlaylist() || playList.original != null) View.GONE else View.VISIBLE
        }
    }

    /**
     * Null and empty values both hide the view and leave its previous text in place; any other
     * value is set and shown.
     */
    private fun setTextOrHide(textView: TextView, value: CharSequence?) {
        var visibility = View.GONE
        if (!TextUtils.isEmpty(value)) {
            textView.text = value
            visibility = View.VISIBLE
        }
        textView.visibility = visibility
    }
}
