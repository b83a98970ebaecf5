/*
 * Builds a check-box list of the user's video albums and diffs it on save. Two chained requests
 * fill it: first the albums, then, once they arrive, the ids of the albums that already hold the
 * video. Both sets start equal, ticks change only checked, and save() sends the set differences.
 * If either request fails, ObserverAdapter reports the error and the list stays empty.
 */
package com.vk.video

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.vk.core.util.Screen
import com.vk.dto.common.VideoFile
import com.renrero.next.api.video.VideoApi

/**
 * The add-to-album sheet's content: the user's video albums, each with a check box that starts ticked where the
 * video already is. save() puts the video into the albums ticked since and takes it out of those unticked.
 */
class VideoAlbumsView(context: Context, private val uid: Int, private val video: VideoFile) {

    private val albums = ArrayList<Pair<Int, String>>()
    /**
     * Albums holding the video when loading finished; save compares the ticks against this set.
     */
    private val holding = HashSet<Int>()
    private val checked = HashSet<Int>()
    private val list = RecyclerView(context)

    init {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = AlbumsAdapter()
        VideoApi.getAlbums(uid).observe().subscribe(object : ObserverAdapter<LinkedHashMap<Int, String>>(context) {
            override fun onNext(result: LinkedHashMap<Int, String>) {
                VideoApi.getAlbumsByVideo(uid, video.ownerId, video.videoId).observe().subscribe(object : ObserverAdapter<Set<Int>>(context) {
                    override fun onNext(ids: Set<Int>) {
                        // Rows follow the map's iteration order, which for a LinkedHashMap is
                        // insertion order.
                        result.forEach { albums.add(it.key to it.value) }
                        holding.addAll(ids)
                        checked.addAll(ids)
                        list.adapter?.notifyDataSetChanged()
                    }
                })
            }
        })
    }

    fun getView(): View = list

    fun setPeekHeight(height: Int) {
        list.minimumHeight = height
    }

    fun save(context: Context) {
        // Example: holding {1, 2} and checked {2, 3} give added {3} and removed {1}, so one add
        // and one remove request; nothing is sent when no tick changed.
        val added = checked - holding
        val removed = holding - checked
        if (added.isNotEmpty()) VideoApi.changeAlbums(true, uid, added, video.ownerId, video.videoId).observe().subscribe(Done(context))
        if (removed.isNotEmpty()) VideoApi.changeAlbums(false, uid, removed, video.ownerId, video.videoId).observe().subscribe(Done(context))
    }

    private class Done(context: Context) : ObserverAdapter<Boolean>(context) {
        override fun onNext(t: Boolean) {}
    }

    private inner class AlbumsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val box = CheckBox(parent.context)
            box.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(48))
            box.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            return object : RecyclerView.ViewHolder(box) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (id, title) = albums[position]
            val box = holder.itemView as CheckBox
            // The old listener is detached first, because setting isChecked on a recycled box
            // would otherwise write into the previous row's album id.
            box.setOnCheckedChangeListener(null)
            box.text = title
            box.isChecked = id in checked
            box.setOnCheckedChangeListener { _, isChecked -> if (isChecked) checked.add(id) else checked.remove(id) }
        }

        override fun getItemCount() = albums.size
    }
}
