/*
 * Adds or removes a podcast episode from favourites, picking the API method from the add flag.
 * When the response equals 1, the change is passed to ListenerHub, which reposts it to every
 * registered listener.
 */
package com.vk.api.fave

import android.os.Handler
import android.os.Looper
import com.renrero.next.api.ApiRequest
import org.json.JSONObject

class PodcastEpisodeRequest(private val ownerId: Int, private val episodeId: Int, private val add: Boolean) : ApiRequest(if (add) "fave.addPodcastEpisode" else "fave.removePodcastEpisode") {
    init {
        this.putParam("owner_id", ownerId)
        this.putParam("episode_id", episodeId)
    }

    override fun parse(json: JSONObject): Boolean {
        // Listeners hear only of changes the server confirmed, and the base parse result is
        // returned either way.
        if (json.optInt("response", 0) == 1)
            ListenerHub.onStateChanged(ownerId, episodeId, add)
        return super.parse(json)
    }


    interface Listener{
        fun onStateChanged(ownerId: Int, episodeId: Int, add: Boolean)
    }

    // Forwards state changes to all registered listeners on the main thread
    object ListenerHub : Listener {
        private val listeners: HashSet<Listener> = HashSet()

    /**
     * The handler is created on first use and is bound to the main looper.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

        fun addListener(listener: Listener) {
            // Adding a listener that is already present keeps a single entry, because the set
            // holds no duplicates.
            listeners.add(listener)
        }

        fun removeListener(listener: Listener) {
            listeners.remove(listener)
        }

        override fun onStateChanged(ownerId: Int, episodeId: Int, add: Boolean) {
            // The set is read inside the posted block, so the listeners present when it runs are
            // the ones that are called.
            handler.post{
                listeners.forEach {
                    it.onStateChanged(ownerId, episodeId, add)
                }
            }
        }
    }
}
