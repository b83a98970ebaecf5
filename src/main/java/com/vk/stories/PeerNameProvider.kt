package com.vk.stories

import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.isChatPeer
import com.vk.im.engine.utils.isUserPeer
import com.renrero.next.im.ImEngineHolder
import io.reactivex.Observable

object PeerNameProvider {

    @JvmStatic
    fun loadPeerName(peerId: Int): Observable<String> = when {
        peerId.isUserPeer -> {
            ImEngineHolder.getEngine().submitRxSingle("PeerNameLoader", SourceCacheCommand(peerId, Source.ACTUAL))
                    .map {
                        // If the result has no entry for peerId, this throws and the Observable
                        // errors.
                        it[peerId]!!.fullName2
                    }
                    .toObservable()
        }
        peerId.isChatPeer -> {
            ImEngineHolder.getEngine().submitRxSingle("PeerNameLoader", DialogGetCmd(DialogGetRequest(peerId, Source.ACTUAL)))
                    .map {
                        // Errors the same way when the dialog or its chat settings are absent.
                        it[peerId]!!.chatSettings!!.title
                    }
                    .toObservable()
        }
        // Other peer types never emit a name
        else -> Observable.never<String>()
    }

}
