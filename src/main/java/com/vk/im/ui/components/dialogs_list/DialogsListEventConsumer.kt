package com.vk.im.ui.components.dialogs_list

import com.vk.im.engine.events.ChangeMessagesAction
import com.vk.im.engine.events.ChatTypingAction
import com.vk.im.engine.events.DialogsAction
import com.vk.im.engine.events.EngineEvent
import com.vk.im.engine.events.GroupsAction
import com.vk.im.engine.events.OnCacheClearEvent
import com.vk.im.engine.events.OnResetEvent
import com.vk.im.engine.events.PeerListAction
import com.vk.im.engine.events.TypingStartedEvent
import com.vk.im.engine.events.TypingStoppedEvent
import io.reactivex.functions.Consumer

/**
 * Hands the engine's events to the dialogs list: changed dialogs, new (the long poll's) or changed
 * messages (the list is read again from the cache), typing, users and groups, and a reset of the cache.
 */
internal class DialogsListEventConsumer(private val component: DialogsListComponent) : Consumer<EngineEvent> {

    override fun accept(event: EngineEvent) {
        when (event) {
            is DialogsAction -> component.onDialogsLoaded(event.dialogs)
            is ChangeMessagesAction, is PeerListAction -> component.invalidateAllViaCache(event)
            is TypingStartedEvent -> component.changeComposingBegin(event.dialogId, event.composing)
            is TypingStoppedEvent -> component.changeComposingEnd(event.dialogId, event.composing)
            is ChatTypingAction -> component.onComposingUsersChanged(event.info)
            is GroupsAction -> component.onGroupsChanged(event.groups)
            is OnCacheClearEvent, is OnResetEvent -> component.restart()
        }
    }
}
