/*
 * Turns a peer id into a display name as an Observable, using a user lookup for user peers and a
 * dialog lookup for chat peers.
 */
package com.vk.stories

import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.isChatPeer
import com.vk.im.engine.utils.isUserPeer
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.renrero.next.im.ImEngineHolder
import io.reactivex.Observable

object PeerNameProvider {

    @JvmStatic
    fun loadPeerName(peerId: Int): Observable<String> = when {
        isUserPeer(peerId) -> {
            ImEngineHolder.getEngine().executeAsync("PeerNameLoader", SourceCacheCommand(IntCollectionUtils.single(peerId), Source.ACTUAL))
                    .map {
                        // If the result has no entry for peerId, the !! throws and the stream ends
                        // with an error instead of a name.
                        it[peerId]!!.fullName
                    }
                    .toObservable()
        }
        isChatPeer(peerId) -> {
            ImEngineHolder.getEngine().executeAsync("PeerNameLoader", DialogGetRequest(DialogGetCmd(peerId, Source.ACTUAL)))
                    .map {
                        // A missing dialog or a null chatSettings makes !! throw, so the stream
                        // errors instead of emitting a title.
                        it[peerId]!!.chatSettings!!.title
                    }
                    .toObservable()
        }
        // Other peer types never emit a name
        else -> Observable.never<String>()
    }

}
